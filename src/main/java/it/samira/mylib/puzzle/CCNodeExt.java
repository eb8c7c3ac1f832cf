/*
 * A cocos2d node that draws itself normally and then outlines a square in semi-transparent black,
 * and holds a text string through its accessors.
 */
package it.samira.mylib.puzzle;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCDrawingPrimitives;
import org.cocos2d.types.CGPoint;

public class CCNodeExt extends CCNode {
    

    public String nodeText;

    @Override
    public void draw(GL10 gl) {
        super.draw(gl);
        
        gl.glLineWidth(3f);
        gl.glColor4f(0f, 0f, 0f, 0.5f);
        // Height serves as both sides, so a node 60 wide and 40 tall gets a 40 by 40 outline from
        // its origin.
        float size = getContentSize().height;
        CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(0, 0), CGPoint.ccp(0, size));
        CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(0, size), CGPoint.ccp(size, size));
        CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(size, size), CGPoint.ccp(size, 0));
        CCDrawingPrimitives.ccDrawLine(gl, CGPoint.ccp(size, 0), CGPoint.ccp(0, 0));
    }

    public void setNodeText(String nText) {
        nodeText = nText;
    }

    public String getNodeText() {
        return nodeText;
    }
}
