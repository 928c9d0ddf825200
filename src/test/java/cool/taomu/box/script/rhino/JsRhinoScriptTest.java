/*
 * Checks that JsRhinoScript keeps loaded scripts in a shared scope, so a function or variable from
 * one source is visible to later sources, and a later definition replaces an earlier one. It also
 * checks what comes back for an unknown function and for bad syntax.
 */
package cool.taomu.box.script.rhino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.javascript.EvaluatorException;

public class JsRhinoScriptTest {

	@Test
	public void filesShareOneScope(@TempDir Path dir) throws Exception {
		Path base = Files.writeString(dir.resolve("base.js"), "var factor = 10; function scale(a) { return a * factor; }");
		Path sum = Files.writeString(dir.resolve("sum.js"), "function sum(a, b) { return scale(a) + b; }");
		try (JsRhinoScript script = new JsRhinoScript(base.toString())) {
			script.init(List.of(sum.toString()));
			// sum.js, added through init, calls scale from base.js: scale(3) + 2 = 3 * 10 + 2 =
			// 32. JavaScript numbers come back as Double, so the expected value is 32.0.
			assertEquals(32.0, script.invoke("sum", 3, 2));
		}
	}

	@Test
	public void laterNamesReplaceUnknownGiveNullBadSyntaxThrows() throws Exception {
		try (JsRhinoScript script = new JsRhinoScript()) {
			script.loaderScript("function f(a) { return a + 1; }");
			script.loaderScript("function f(a) { return a + 2; }");
			// The second f replaced the first, so f(1) gives 1 + 2 = 3.0 rather than 2.0.
			assertEquals(3.0, script.invoke("f", 1));
			// A name with no function yields null instead of an error. Bad syntax throws Rhino's
			// EvaluatorException directly.
			assertNull(script.invoke("missing", 1));
			assertThrows(EvaluatorException.class, () -> script.loaderScript("function ("));
		}
	}

}
