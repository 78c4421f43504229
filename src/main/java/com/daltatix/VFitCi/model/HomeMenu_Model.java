/*
 * Carries one menu entry's id, name and two icon strings, filled either by the four-argument
 * constructor or field by field through setters.
 */
package com.daltatix.VFitCi.model;

public class HomeMenu_Model {

	/**
	 * Every field starts as an empty string, so a getter returns "" rather than null for any field
	 * never assigned.
	 */
	private String id = "", name = "", icon = "";
	private String main_icon="";
	
	
	public HomeMenu_Model(){
		
	}
	
	public HomeMenu_Model(String id,String name,String icon,String main_icon){
		this.id=id;
		this.name=name;
		this.icon=icon;
		this.main_icon=main_icon;		
	}
	
	public String getIcon() {
		return icon;
	}
	public String getId() {
		return id;
	}
	public String getMain_icon() {
		return main_icon;
	}
	public String getName() {
		return name;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMain_icon(String main_icon) {
		this.main_icon = main_icon;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
