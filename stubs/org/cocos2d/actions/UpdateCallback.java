// Stand-in for cocos2d-android's org.cocos2d.actions.UpdateCallback.
package org.cocos2d.actions;

public interface UpdateCallback {
	void update(float d);
}
