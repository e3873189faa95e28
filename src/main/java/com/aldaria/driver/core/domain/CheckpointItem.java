/*
 * Ties one Checkpoint to one Sku with a single quantity and carries no logic. Because size1 is a
 * primitive double, it reads 0.0 until set and can never be null.
 */
package com.aldaria.driver.core.domain;

public class CheckpointItem {
	
	public static final String COLUMN_SKU_ID = "skuId";
	
	public static final String COLUMN_SIZE1 = "size1";


	private Checkpoint checkpoint;

	private Sku sku;


	private double size1;

	
	public Checkpoint getCheckpoint() {
		return checkpoint;
	}

	public void setCheckpoint(Checkpoint checkpoint) {
		this.checkpoint = checkpoint;
	}
	

	public Sku getSku() {
		return sku;
	}

	public void setSku(Sku sku) {
		this.sku = sku;
	}

	public double getSize1() {
		return size1;
	}

	public void setSize1(double size1) {
		this.size1 = size1;
	}


		
}
