/*
 * Ring buffer of recent x/y points: push writes at head and wraps, pushTimed records at most once
 * per interval of elapsed time, and indexAt maps a logical position to an array slot.
 */
package com.alravik.flickit;

public class PointHistory {
	private int head, capacity, count;
	private long cooldown;
	public float[] xs, ys;
	public long interval;
	
	public PointHistory(int capacity, long interval) {
		head = 0;
		this.capacity = capacity;
		this.count = capacity;
		xs = new float[capacity];
		ys = new float[capacity];
		this.interval = interval;
	}
	
	public int getCount() {
		return count;
	}
	
	public void push(float x, float y) {
		xs[head] = x;
		ys[head] = y;
		
		head++;
		if(head >= capacity) {
			head = 0;
		}
	}

	public void pushTimed(float x, float y, long timeStamp) {
		cooldown -= timeStamp;
		if(cooldown <= 0) {
			cooldown = interval;
			push(x, y);
		}
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public int indexAt(int index) {
		// Index 0 is the oldest of the last count points, e.g. capacity 8, head 3, count 8: index
		// 0 maps to slot 3, index 7 to slot 2.
		return (head + capacity - (count-index)) % capacity;
	}
	
	public void fill(float x, float y) {
		for(int i = 0; i < capacity; i++) {
			xs[i] = x;
			ys[i] = y;
		}
		head = 0;
	}
}
