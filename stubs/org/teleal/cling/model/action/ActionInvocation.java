/*
 * Stand-in for Cling 1.x (org.teleal.cling.model.action.ActionInvocation): one call of a service's
 * action, with its named input values and, once run, its named output values.
 */
package org.teleal.cling.model.action;

import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Service;

public class ActionInvocation {

	private final Service service;

	private final String actionName;

	private final Map<String, Object> input = new HashMap<String, Object>();

	private final Map<String, Object> output = new HashMap<String, Object>();

	public ActionInvocation(Service service, String actionName) {
		this.service = service;
		this.actionName = actionName;
	}

	public Service getService() {
		return service;
	}

	public String getActionName() {
		return actionName;
	}

	public ActionInvocation setInput(String name, Object value) {
		input.put(name, value);
		return this;
	}

	public Object getInput(String name) {
		return input.get(name);
	}

	public void setOutput(String name, Object value) {
		output.put(name, value);
	}

	public Object getOutput(String name) {
		return output.get(name);
	}
}
