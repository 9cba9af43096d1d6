/*
 * One ranking row: position, nickname and score copied from a rankList entry.
 */
package com.obbetia.engineer.api.demo.data;

public class ListItem {
    public int index;
    public String name;
    public int score;
}
