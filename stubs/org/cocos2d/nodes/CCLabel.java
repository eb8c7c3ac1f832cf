// Stand-in for cocos2d-android's org.cocos2d.nodes.CCLabel: keeps its text; its size is
// estimated from the font size (0.6 em per character, 1 em high).
package org.cocos2d.nodes;

public class CCLabel extends CCSprite {
	private String string;
	private float fontSize;

	public static CCLabel makeLabel(String string, String fontname, float fontSize) {
		CCLabel l = new CCLabel();
		l.fontSize = fontSize;
		l.setString(string);
		return l;
	}

	public void setString(String s) {
		string = s;
		setContentSize(0.6f * fontSize * s.length(), fontSize);
	}

	public String getString() {
		return string;
	}
}
