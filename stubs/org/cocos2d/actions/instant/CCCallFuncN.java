// Stand-in for cocos2d-android's org.cocos2d.actions.instant.CCCallFuncN: calls
// target.selector(node) with the node that runs it.
package org.cocos2d.actions.instant;

import java.lang.reflect.Method;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCCallFuncN extends CCFiniteTimeAction {
	private final Object target;
	private final String selector;

	private CCCallFuncN(Object t, String s) {
		target = t;
		selector = s;
	}

	public static CCCallFuncN action(Object t, String s) {
		return new CCCallFuncN(t, s);
	}

	@Override
	public void finish(CCNode node) {
		invoke(target, selector, node);
	}

	/** Calls the public method selector(Object) of target, as cocos2d's selectors do. */
	public static void invoke(Object target, String selector, Object sender) {
		try {
			Method m = target.getClass().getMethod(selector, Object.class);
			m.setAccessible(true);
			m.invoke(target, sender);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
