/*
 * A cocos2d node that, after its normal drawing, outlines a square from the node origin in
 * semi-transparent black lines three wide; it also carries a settable text value.
 */
package it.samira.mylib.herman.puzzle;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCDrawingPrimitives;
import org.cocos2d.types.CGPoint;

public class CCNodeExt extends CCNode {
	
	public String nodeText;
	
	@Override
	public void draw(GL10 gl) 
	{
		super.draw(gl);
		
		gl.glLineWidth(3.0f);
		gl.glColor4f(0.0f, 0.0f, 0.0f, 0.5f);
	
		// Only the height is used, so a node wider than it is tall gets a square outline narrower
		// than its content.
		float side = this.getContentSize().height;
		CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(0, 0), CGPoint.ccp(0, side));
		CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(0, side), CGPoint.ccp(side, side));
		CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(side, side), CGPoint.ccp(side, 0));
		CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(side, 0), CGPoint.ccp(0, 0));
	}
	
	public void setNodeText(String nText){
		this.nodeText = nText;
	}
	
	public String getNodeText(){
		return nodeText;
	}

}
