/*
 * Compiles Groovy source into a class and calls methods on fresh instances of it. init reads each
 * non-null path as UTF-8, joins the texts with newlines and hands the result to loaderScript.
 * loaderScript builds a new GroovyClassLoader and inner loader under the given loader, or the
 * context loader when that is null, and parses the text into mainClass. Both il and mainClass are
 * replaced on every load, so invoke and findClass see only the latest source. Loading must come
 * before invoke, since both fields start null.
 */
package cool.taomu.box.script.groovy;

import cool.taomu.box.script.AbsScriptClassLoader;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.codehaus.groovy.runtime.IOGroovyMethods;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroovyScript extends AbsScriptClassLoader {

	private static final Logger LOG = LoggerFactory.getLogger(GroovyScript.class);
	/**
	 * Replaced on each load, so close releases only the loader of the latest source.
	 */
	private GroovyClassLoader.InnerLoader il = null;
	private Class<?> mainClass = null;

	public GroovyScript() {
		super();
	}

	public GroovyScript(String path) throws Exception {
		init(Collections.unmodifiableList(CollectionLiterals.newArrayList(path)));
	}

	public GroovyScript(List<String> paths, ClassLoader loader) throws Exception{
		init(paths, loader);
	}

	@Override
	public void init(List<String> paths, ClassLoader loader) {
		LOG.info(String.format("加载脚本:%s", paths));
		// Null paths are skipped; a missing or unreadable file throws its IOException unchecked,
		// so nothing is loaded.
		String scriptStr = IterableExtensions.join(IterableExtensions.map(IterableExtensions.filterNull(paths), path-> {
			try {
				File file = new File(path);
				return FileUtils.readFileToString(file, "UTF-8");
			} catch (Throwable _e) {
				throw Exceptions.sneakyThrow(_e);
			}
		}), "\n");
		loaderScript(scriptStr, loader);
	}

	@Override
	public void loaderScript(String src, int lineno, ClassLoader loader) {
		try {
			// A null, empty or whitespace-only source fails here, before any class loader is
			// built.
			String coding = Validate.notBlank(src, "coding 不能为Blank");
			try (InputStream input = IOUtils.toInputStream(coding, Charset.forName("UTF-8"))) {

				ClassLoader parent = null;
				if (loader == null) {
					parent = Thread.currentThread().getContextClassLoader();
				} else {
					parent = loader;
				}
				GroovyClassLoader gl = new GroovyClassLoader(parent);
				this.il = new GroovyClassLoader.InnerLoader(gl);

				String scriptText = IOGroovyMethods.getText(input);
				// Groovy代码源
				// The file name gives a script's class its name, so it may not be empty.
				GroovyCodeSource c = new GroovyCodeSource(scriptText, "./script.groovy", "/groovy/script");
				this.mainClass = il.parseClass(c);
			} catch (Throwable _e) {
				// Exceptions from parsing come out wrapped in a new Exception, rethrown unchecked
				// by the outer catch; errors pass through unwrapped.
				if (_e instanceof Exception) {
					final Exception e = (Exception)_e;
					throw new Exception(e);
				} else {
					throw Exceptions.sneakyThrow(_e);
				}
			}
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	@Override
	public Class<?> findClass(String name) {
		try {
			// Names go through the current inner loader; before any load il is null, so this fails
			// with a NullPointerException.
			return il.loadClass(name);
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

	@Override
	public void close() throws Exception {
		LOG.debug("Groovy class loader close");
		// Does nothing when no script was ever loaded.
		if (il != null)
			il.close();
	}

	@Override
	public Object invoke(String className, String methodName, Class<?>[] paramTypes, Object... args) {
		try {
			// An empty class name means the main class of the last loaded source.
			Class<?> clazz = StringUtils.isEmpty(className) ? mainClass : loadClass(className);
			// Needs a public no-argument constructor and a public method matching paramTypes, or
			// fitting args when paramTypes is null; a fresh instance is made on every call.
			if (paramTypes == null) {
				return MethodUtils.invokeMethod(clazz.newInstance(), methodName, args);
			}
			return clazz.getMethod(methodName, paramTypes).invoke(clazz.newInstance(), args);
		} catch (Throwable _e) {
			throw Exceptions.sneakyThrow(_e);
		}
	}

}
