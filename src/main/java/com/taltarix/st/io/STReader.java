/*
 * Builds an STTree line by line, keeping a list of the latest node at each depth so that a line's
 * parent is the entry one level up. The first node line becomes the root. A repeated text adds a
 * link to the existing node rather than a new node, but only after a cycle check walks every
 * parent chain. Blank lines and lines starting with # are skipped, and every error carries the
 * 1-based line number.
 */
package com.taltarix.st.io;

import com.taltarix.st.NodeData;
import com.taltarix.st.STTree;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a tree from a text file: one node a line, its depth the number of leading tabs, its
 * fields text|tooltip|text2. A text seen before names the same node, which gets another parent.
 */
public class STReader implements Serializable
{
	public STTree read(String dataset) throws IOException
	{
		STTree tree = null;
		// path.get(d) is the last node read at depth d.
		List<Object> path = new ArrayList<Object>();
		BufferedReader in = new BufferedReader(new FileReader(dataset));
		try {
			String line;
			for (int n = 1; (line = in.readLine()) != null; n++) {
				if (line.trim().length() == 0 || line.trim().startsWith("#")) continue;
				int depth = 0;
				while (line.charAt(depth) == '\t') depth++;
				// The limit of -1 keeps trailing empty fields, so "Tom||" yields three fields and
				// sets an empty tooltip and an empty text2.
				String[] f = line.substring(depth).split("\\|", -1);
				String text = f[0];
				// Example: after A at depth 0 and B at depth 1, path has size 2, so depth 2 is
				// accepted and depth 3 is refused.
				if (depth > path.size()) {
					throw error(n, "more than one level deeper than the line before");
				}
				if (tree == null) {
					tree = new STTree(text);
				}
				else if (depth == 0) {
					throw error(n, "a second root");
				}
				else {
					Object parent = path.get(depth - 1);
					// Linking text under parent would close a loop if text is parent itself or one
					// of its ancestors. For example, A, then B under A, then A under B.
					if (tree.getNodeData(text) != null && isAncestor(tree, text, parent)) {
						throw error(n, "'" + text + "' would be its own ancestor");
					}
					tree.addLink(parent, text);
				}
				NodeData d = tree.getNodeData(text);
				if (f.length > 1) d.setTooltipText(f[1]);
				if (f.length > 2) d.setText2(f[2]);
				// Truncating to depth before pushing means a shallower line drops the deeper
				// branch it ends.
				path.subList(depth, path.size()).clear();
				path.add(text);
			}
		}
		finally {
			in.close();
		}
		if (tree == null) throw new IOException(dataset + ": no node line");
		return tree;
	}

	/**
	 * Recurses through every parent of o, so with multiple parents a shared ancestor may be
	 * visited more than once.
	 */
	private static boolean isAncestor(STTree tree, Object a, Object o)
	{
		if (a.equals(o)) return true;
		for (int i = 0; i < tree.getParentCount(o); i++) {
			if (isAncestor(tree, a, tree.getParentLinkAt(o, i).getLinkParent())) return true;
		}
		return false;
	}

	private static IOException error(int line, String what)
	{
		return new IOException("line " + line + ": " + what);
	}
}
