/*
 * Runs JavaScript through Rhino in one context and one shared top-level scope, both created when
 * the instance is made. Each script file is evaluated into that scope in list order, so later
 * files can use or overwrite functions and variables of earlier ones. invoke looks up a function
 * by name, converts the arguments to JavaScript values and the result back to Java. Context.enter
 * binds the context to the creating thread, and close exits it.
 */
package cool.taomu.box.script.rhino;

import cool.taomu.box.script.AbsScriptClassLoader;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsRhinoScript extends AbsScriptClassLoader {
	private static final Logger LOG = LoggerFactory.getLogger(JsRhinoScript.class);

	private final Context cx = Context.enter();
	private final ScriptableObject scope = cx.initStandardObjects();

	public JsRhinoScript() {
		super();
	}

	public JsRhinoScript(String path) {
		try {
			init(Collections.unmodifiableList(CollectionLiterals.newArrayList(path)));
		} catch (Throwable _e) {
			// No instance is returned to close, so the context entered above is exited here.
			Context.exit();
			throw Exceptions.sneakyThrow(_e);
		}
	}

	@Override
	public void close() throws Exception {
		Context.exit();
	}

	@Override
	public void init(List<String> paths, ClassLoader loader) {
		LOG.info(String.format("加载脚本:%s", paths));
		// The list index, not a line count, is passed as the starting line number, so the third
		// file starts at 2.
		IterableExtensions.forEach(paths, (path, index) -> {
			try {
				File file = new File(path);
				String script = FileUtils.readFileToString(file, "UTF-8");
				loaderScript(script, index, loader);
			} catch (Throwable _e) {
				throw Exceptions.sneakyThrow(_e);
			}
		});
	}

	@Override
	public void loaderScript(String src, int lineno, ClassLoader loader) {
		cx.evaluateString(scope, src, null, lineno, null);
	}

	@Override
	public Object invoke(String className, String methodName, Class<?>[] paramTypes, Object... args) {
		// Only top-level functions in the shared scope are found; className and paramTypes are
		// ignored.
		Object func = scope.get(methodName);
		if (func instanceof Function) {
			Function jfunc = (Function) func;
			final List<Object> jsArgs = CollectionLiterals.newArrayList();
			((List<Object>) Conversions.doWrapArray(args)).forEach(arg -> jsArgs.add(Context.javaToJS(arg, scope)));

			Object result = jfunc.call(cx, scope, scope, (Object[]) Conversions.unwrapArray(jsArgs, Object.class));
			Object converted = null;
			// A null result stays null; any other value goes through jsToJava.
			if (result != null) {
				converted = Context.jsToJava(result, Object.class);
			}
			return converted;
		}
		// A missing name or a value that is not a function yields null rather than an error.
		LOG.info("unkown method : " + methodName);
		return null;
	}

}
