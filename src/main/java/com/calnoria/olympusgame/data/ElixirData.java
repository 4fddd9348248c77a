/*
 * Plain holder for an elixir's id, name, description and price, with no parsing of its own.
 */
package com.calnoria.olympusgame.data;

public class ElixirData {

	public int id;
	public String name;
	public String description;
	public int price;
}
