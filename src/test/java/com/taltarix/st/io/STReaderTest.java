/*
 * Writes sample texts to temporary files and reads them back with STReader. The tests check that a
 * repeated name joins two parents while keeping the fields from its first line, and that each
 * malformed file fails with the expected line number or message.
 */
package com.taltarix.st.io;

import static org.junit.Assert.*;

import com.taltarix.st.STTree;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

public class STReaderTest
{
	public static String file(String text) throws IOException
	{
		File f = File.createTempFile("tree", ".txt");
		f.deleteOnExit();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
		return f.getPath();
	}

	@Test
	public void repeatedNameIsOneNodeWithTwoParents() throws IOException
	{
		// Tom's first line carries the fields, and its second occurrence under Home only adds a
		// parent link, so getLink returns the link from Cats.
		STTree t = new STReader().read(file("# pets\nAll|every one\n\tCats\n\t\tTom|a cat|grey\n\n\tHome\n\t\tTom\n"));
		assertEquals("All", t.getRoot());
		assertEquals(2, t.getChildCount("All"));
		assertEquals(2, t.getParentCount("Tom"));
		assertEquals("Cats", t.getLink("Tom").getLinkParent());
		assertEquals("Home", t.getParentLinkAt("Tom", 1).getLinkParent());
		assertEquals("a cat", t.getNodeData("Tom").getTooltipText());
		assertEquals("grey", t.getNodeData("Tom").getText2());
		assertEquals("every one", t.getNodeData("All").getTooltipText());
	}

	@Test
	public void badFilesAreRefusedWithTheLine() throws IOException
	{
		// The cases, in order, are: only a comment and a blank line, a jump of two levels, an
		// indented first line, a second root, B placed under its own descendant C, and A placed
		// under its descendant B.
		String[][] cases = {
			{ "# nothing\n\n", "no node line" },
			{ "A\n\tB\n\t\t\tC\n", "line 3" },
			{ "\tA\n", "line 1" },
			{ "A\n\tB\nC\n", "line 3" },
			{ "A\n\tB\n\t\tC\n\t\t\tB\n", "line 4" },
			{ "A\n\tB\n\t\tA\n", "line 3" },
		};
		for (String[] c : cases) {
			try {
				new STReader().read(file(c[0]));
				fail(c[0]);
			}
			catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
			}
		}
	}
}
