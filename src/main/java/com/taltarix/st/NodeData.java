/*
 * A mutable holder of a node's texts; only text is set by the constructor, so tooltipText and
 * text2 stay null until set, and hover feedback can then pass a null text2 on.
 */
package com.taltarix.st;

import java.io.Serializable;

/**
 * The texts of a node: its label, its tooltip and a second text.
 */
public class NodeData implements Serializable
{
	private String text;
	private String tooltipText;
	private String text2;

	public NodeData(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getTooltipText()
	{
		return tooltipText;
	}

	public void setTooltipText(String tooltipText)
	{
		this.tooltipText = tooltipText;
	}

	public String getText2()
	{
		return text2;
	}

	public void setText2(String text2)
	{
		this.text2 = text2;
	}
}
