package io.hotmail.com.jacob_vejvoda.golden_touch;

class User{
	public String name;
	public boolean goldTouch;
	
	User(String itemOne, boolean itemTwo){
		this.name = itemOne;
		this.goldTouch = itemTwo;
	}
	public String toString(){
		return "Name: " + this.name + " GoldTouch: " + this.goldTouch; 
	}
}
