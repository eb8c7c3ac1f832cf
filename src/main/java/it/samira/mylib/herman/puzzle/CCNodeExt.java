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
		// Black at half opacity, 3 px wide. This GL state remains set after draw returns.
		gl.glColor4f(0.0f, 0.0f, 0.0f, 0.5f);
	
		// The square's side is the content height. For example, an 80x60 node gets a 60x60 outline
		// from the origin.
		float nW = this.getContentSize().height;
		CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(0, 0), CGPoint.ccp(0, nW));
		CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(0, nW), CGPoint.ccp(nW, nW));
		CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(nW, nW), CGPoint.ccp(nW, 0));
		CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(nW, 0), CGPoint.ccp(0, 0));
	}
	
	public void setNodeText(String nText){
		this.nodeText = nText;
	}
	
	public String getNodeText(){
		return nodeText;
	}

}
