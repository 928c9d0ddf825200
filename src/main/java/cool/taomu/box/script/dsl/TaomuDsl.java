/*
 * Declares five script language kinds and load, call and ret methods whose bodies do nothing.
 */
package cool.taomu.box.script.dsl;

public class TaomuDsl {

	public static enum Type {
		JavaScript, Groovy, Bsh, Jython, JRuby
	}

	public void load(String filename) {

	}

	public void call(String callName, Object[] args) {

	}

	public void ret(String name) {

	}

}
