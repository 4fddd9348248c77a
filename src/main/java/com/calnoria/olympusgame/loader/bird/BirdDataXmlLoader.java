/*
 * Declares no members, and only carries the BirdDataConstants names by implementing that
 * interface.
 */
package com.calnoria.olympusgame.loader.bird;

public class BirdDataXmlLoader implements BirdDataConstants{
}
