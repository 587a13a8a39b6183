/*
 * Tests the interactive program end to end by feeding it lines as console input and searching the
 * merged output for exact prompts and messages. Each prompt has the form TaltaTia:(mode)NNN:NN>,
 * so an expected string often pins down which prompt a message follows.
 */
package taltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Starts the program in a child JVM, types the lines and a final quit, and returns what it prints.
 */
public class MainTest {

	/**
	 * Starts the child with the same java.home and class path as the test JVM, so it runs the
	 * classes under test.
	 */
	static String run(String... lines) throws Exception
	{
		String java = System.getProperty("java.home")+File.separator+"bin"+File.separator+"java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "taltatia.Main")
				.redirectErrorStream(true).start();
		// Closing the stream after writing sends end of input, so the child cannot wait forever
		// for more lines.
		try(OutputStream in = p.getOutputStream())
		{
			in.write((String.join("\n", lines)+"\nquit\n").getBytes(StandardCharsets.UTF_8));
		}
		// The output is read to the end before waitFor, so a full pipe cannot stall the child;
		// stderr is merged in, so exceptions show up in the returned text.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	@Test
	public void mainModeRunsTheStatements() throws Exception
	{
		String out = run("int x = 5;", "System.out.println(x*2);");
		assertTrue(out, out.contains("TaltaTia:(main)001:00> generated classes: [MAIN]\n10\nTaltaTia:(main)002:00> "));
	}

	@Test
	public void freeModeRunsTheClassOnceThenStartsAfresh() throws Exception
	{
		String out = run("mode free", "public class Hello {", "public static void main(String[] a){",
				"System.out.println(\"hello \"+a.length);", "}", "}", "cat");
		assertTrue(out, out.contains("TaltaTia:(free)001:01> "));
		// Counts occurrences: with limit -1, trailing empty pieces are kept, so "x hello 0" splits
		// into ["x ",""], which gives 2-1=1 even when the match ends the text.
		assertEquals(out, 1, out.split("hello 0", -1).length-1);
		assertTrue(out, out.contains("TaltaTia:(free)000:00> code is nothing!"));
	}

	@Test
	public void freeModeRunsTheUnitsOwnClass() throws Exception
	{
		String out = run("System.out.println(1);", "mode free",
				"public class Calc { public static void main(String[] a){ System.out.println(\"Calc\"); } }",
				"public class Hello { public static void main(String[] a){ System.out.println(\"H\"+new Helper().x); } }",
				"class Helper { int x = 3; }");
		assertTrue(out, out.contains("generated classes: [Calc]\nCalc\n"));
		assertTrue(out, out.contains("\nH3\n"));
	}

	@Test
	public void modeSwitchStartsAfresh() throws Exception
	{
		String out = run("int x = 1;", "mode free", "public class A {", "mode main", "mode free",
				"public class B { public static void main(String[] a){ System.out.println(\"B\"); } }");
		// Expects a main prompt directly followed by a free prompt, with no output between them.
		assertTrue(out, out.contains("TaltaTia:(main)001:00> TaltaTia:(free)000:00> "));
		// Only B is generated, so the unclosed class A typed earlier does not reach that run.
		assertTrue(out, out.contains("generated classes: [B]\nB\n"));
	}

	@Test
	public void methModeRunsTheDeclaredMain() throws Exception
	{
		String out = run("mode meth", "static int sq(int x){return x*x;}",
				"public static void main(String[] a){ System.out.println(sq(7)); }", "version");
		// The version text comes right after the 002:00 prompt, so running main leaves the two
		// method lines in the buffer.
		assertTrue(out, out.contains("generated classes: [MAIN]\n49\nTaltaTia:(meth)002:00> TaltaTia(Dynamic Interactive Java)"));
	}

	@Test
	public void commandsOnAnEmptyProgram() throws Exception
	{
		String out = run("list", "cat", "cat X", "del X", "edit ins a", "edit ins 0", "edit ins 0 X", "edit ins",
				"help", "version", "int y = 1;", "clear", "cat");
		assertTrue(out, out.contains("> File is not exsits!\n"));
		assertTrue(out, out.contains("> code is nothing!\n"));
		// "cat X" and "del X" both report the missing file, with a 000:00 prompt between them.
		assertTrue(out, out.contains("> Not Found File:[X]\nTaltaTia:(main)000:00> Not Found File:[X]\n"));
		assertTrue(out, out.contains("> Command is wrong!\n"));
		assertTrue(out, out.contains("> Line is wrong![0]MaxSize:0\n"));
		assertTrue(out, out.contains("> File Not Found![X]\n"));
		assertTrue(out, out.contains("> Command is wrong!.\n"));
		assertTrue(out, out.contains("edit [command](ins or upd or del) [line] [file_name or nothing]\n"));
		assertTrue(out, out.contains("TaltaTia(Dynamic Interactive Java) -Version \"0.0.1\"\n"));
		// endsWith checks that after clear the count is back to 000 and the last prompt is the one
		// that receives quit.
		assertTrue(out, out.endsWith("TaltaTia:(main)000:00> code is nothing!\nTaltaTia:(main)000:00> "));
	}

	@Test
	public void mainModeRunIsSavedAsMain() throws Exception
	{
		String out = run("int x = 5;", "list", "edit upd 0 MAIN", "int x = 6;", "cat MAIN", "del MAIN", "list");
		assertTrue(out, out.contains("> 0:MAIN:MAIN\n"));
		assertTrue(out, out.contains("> 000:int x = 6;\n"));
		// After del MAIN, list finds no saved file.
		assertTrue(out, out.endsWith("> File is not exsits!\nTaltaTia:(main)001:00> "));
	}

	@Test
	public void editChangesTheBuffer() throws Exception
	{
		String out = run("int a = 1;", "int b = 2;", "int c = 3;", "edit ins 1", "int z = 9;",
				"edit upd 0", "int a = 7;", "edit del 2", "cat");
		assertTrue(out, out.contains("DIEdit:(main)001:00> "));
		// Traced: a,b,c; ins 1 gives a,z,b,c; upd 0 gives a=7,z,b,c; del 2 removes b, leaving
		// a=7,z,c.
		assertTrue(out, out.contains("TaltaTia:(main)003:00> 000:int a = 7;\n001:int z = 9;\n002:int c = 3;\n"));
		assertFalse(out, out.contains("int b = 2;"));
	}
}
