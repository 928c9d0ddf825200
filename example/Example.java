import cool.taomu.box.script.groovy.GroovyScript;
import cool.taomu.box.script.rhino.JsRhinoScript;

/** Loads example/Calc.groovy and example/area.js through the library and prints what they compute. */
public class Example {

	public static void main(String[] args) throws Exception {
		try (GroovyScript groovy = new GroovyScript("example/Calc.groovy")) {
			// The parameter types select add(int, int), and the boxed 2 and 3 are passed to it.
			System.out.println("Groovy Calc.add(2, 3) = " + groovy.invoke("Calc", "add", new Class<?>[] { int.class, int.class }, 2, 3));
		}
		try (JsRhinoScript js = new JsRhinoScript("example/area.js")) {
			System.out.println("JavaScript area(4, 5) = " + js.invoke("area", 4, 5));
		}
	}

}
