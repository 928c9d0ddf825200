/*
 * Checks GroovyScript against Groovy sources written during the test: two files where one class
 * calls the other, a top-level function loaded from a string, and a class looked up by name. It
 * also checks the errors raised for blank and broken source. Each script is closed through
 * try-with-resources.
 */
package cool.taomu.box.script.groovy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.codehaus.groovy.control.CompilationFailedException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GroovyScriptTest {

	@Test
	public void filesAreJoinedAndInvoked(@TempDir Path dir) throws Exception {
		Path helper = Files.writeString(dir.resolve("Helper.groovy"), "class Helper { int twice(int a) { a * 2 } }");
		// Calc calls Helper, which is defined in the other file, so the call resolves only when
		// both files are loaded together: twice(3) + 4 = 6 + 4 = 10.
		Path calc = Files.writeString(dir.resolve("Calc.groovy"), "class Calc { int add(int a, int b) { new Helper().twice(a) + b } }");
		try (GroovyScript script = new GroovyScript(List.of(helper.toString(), calc.toString()), null)) {
			assertEquals(10, script.invoke("Calc", "add", new Class<?>[] { int.class, int.class }, 3, 4));
		}
	}

	@Test
	public void shortInvokeCallsTheLoadedScript() throws Exception {
		try (GroovyScript script = new GroovyScript()) {
			script.loaderScript("def add(a, b) { a + b }");
			// With no class name given, invoke calls the function defined at the top level of the
			// loaded source: add(2, 3) = 5.
			assertEquals(5, script.invoke("add", 2, 3));
		}
	}

	@Test
	public void stringSourceIsFoundAndBadSourceRefused() throws Exception {
		try (GroovyScript script = new GroovyScript()) {
			script.loaderScript("class Greeter { String hi(String n) { 'hi ' + n } }");
			assertEquals("Greeter", script.findClass("Greeter").getName());
			// Source holding only whitespace is refused with IllegalArgumentException. A syntax
			// error comes out as a wrapping exception whose cause is Groovy's
			// CompilationFailedException.
			assertThrows(IllegalArgumentException.class, () -> script.loaderScript(" \n"));
			Exception e = assertThrows(Exception.class, () -> script.loaderScript("class Broken {"));
			assertInstanceOf(CompilationFailedException.class, e.getCause());
		}
	}

}
