/*
 * Plain holder for an action's numeric id, texture id, display name and a target object of any
 * type.
 */
package com.calnoria.olympusgame.data;

public class ActionData {
	
	public int id;
	public String textureId;
	public String name;
	
	public Object actionTarget;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setActionTarget(Object actionTarget){
		this.actionTarget = actionTarget;
	}
	
	public Object getActionTarget(){
		return actionTarget;
	}
	
}
