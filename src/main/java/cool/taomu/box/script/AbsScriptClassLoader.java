package cool.taomu.box.script;

import java.util.List;

/**
 * Base for script loaders: subclasses load script source, then resolve methods by name through
 * invoke.
 */
public abstract class AbsScriptClassLoader extends ClassLoader implements AutoCloseable{

	public void init(List<String> paths) {
		// Falls back to the calling thread's context loader when no parent loader is given.
		init(paths, Thread.currentThread().getContextClassLoader());
	}

	public abstract void init(List<String> paths, ClassLoader loader);

	public void loaderScript(String src) {
		loaderScript(src, Thread.currentThread().getContextClassLoader());
	}

	public void loaderScript(String src, ClassLoader loader) {
		// Script text loaded this way is numbered from line 0.
		loaderScript(src, 0, loader);
	}

	public abstract void loaderScript(String src, int lineno, ClassLoader loader);

	public Object invoke(String name, Object... args) {
		// An empty class name and null parameter types are passed; JsRhinoScript ignores both, and
		// GroovyScript then takes the main class of its last loaded source and the method that fits
		// args.
		return invoke("", name, null, args);
	}

	public abstract Object invoke(String className, String methodName, Class<?>[] paramTypes, Object... args);

}
