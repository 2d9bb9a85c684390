/*
 * Plain holder of one level's growth settings, plus a list type for levels.
 */
package it.beltevo.jupiter.treegen;

import java.util.LinkedList;

public class TreeLevelData {
	public static class List extends LinkedList<TreeLevelData> { }
	public int branchCount;
	public int minAngle;
	public int maxAngle;
	public float len;
	public boolean randomizeLen;
}
