/*
 * Keeps A* nodes in a linked list built from each node's own next and previous fields, so a node
 * can sit in only one such list at a time. When every insert goes through addSorted, head is the
 * lowest node by compareTo.
 */
package com.calnoria.olympusgame.pathfinding;

public class DoublyLinkedList {
	private int size;

	private AStarPathFinder.Node head;

	public DoublyLinkedList() {
	}

	public void addSorted(AStarPathFinder.Node newNode) {

		if (size == 0) {
			newNode.next = null;
			newNode.previous = null;
			head = newNode;
		} else {

			if (newNode.compareTo(head) < 0) {
				newNode.next = head;
				newNode.previous = null;
				head.previous = newNode;
				head = newNode;
			} else {
				AStarPathFinder.Node temp = head;

				// Stops after the last node that compares equal or lower, so equal nodes keep
				// their insertion order: inserting a 5 into 3, 5, 7 places it between the existing
				// 5 and 7.
				while (temp.next != null && newNode.compareTo(temp.next) >= 0) {
					temp = temp.next;
				}

				newNode.next = temp.next;
				newNode.previous = temp;
				if (temp.next != null) {
					temp.next.previous = newNode;
				}
				temp.next = newNode;
			}
		}
		size++;
	}

	/**
	 * Pushes to the front without comparing, so mixing add with addSorted breaks the ordering that
	 * addSorted and getFirst rely on.
	 */
	public void add(AStarPathFinder.Node newNode) {
		if (size == 0) {
			newNode.next = null;
			newNode.previous = null;
			head = newNode;
		} else {
			newNode.next = head;
			newNode.previous = null;
			head.previous = newNode;
			head = newNode;
		}
		size++;
	}

	public AStarPathFinder.Node get(int position) {

		AStarPathFinder.Node temp = null;
		// Positions are 1-based: 0, negatives or anything past size give null.
		if ((position > 0) && (position <= size)) {

			temp = head;
			int index = position;
			while (index != 1) {
				temp = temp.next;
				--index;
			}
		}

		return temp;
	}

	public AStarPathFinder.Node getFirst() {
		return head;
	}

	/**
	 * The node must already be in this list, because membership is not checked and size drops for
	 * any non-null node passed.
	 */
	public void remove(AStarPathFinder.Node current) {

		if ((current != null) && (size != 0)) {
			if (current == head) {
				if (size == 1) {
					head = null;
				} else {
					head.next.previous = null;
					head = head.next;
				}
			} else {

				if (current.previous != null) {
					current.previous.next = current.next;
				}
				if (current.next != null) {
					current.next.previous = current.previous;
				}
				current.next = null;
				current.previous = null;
			}
			--size;
		}
	}

	public boolean contains(AStarPathFinder.Node current) {

		boolean res = false;

		if ((current != null) && (size != 0)) {

			AStarPathFinder.Node temp = head;
			int index = 1;
			while (index <= size) {
				if ((temp != null) && (temp == current)) {
					return true;
				}
				temp = temp.next;
				++index;
			}
		}

		return res;
	}

	public void clear() {
		head = null;
		size = 0;
	}

	public int size() {
		return size;
	}
}
