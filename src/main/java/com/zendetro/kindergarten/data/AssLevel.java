/*
 * Plain holder for one assessment level with all four values kept as strings. weight and seq can
 * be set but have no getters here.
 */
package com.zendetro.kindergarten.data;

/**
 * 评估级别：编号、名称、权重和顺序，来自 level.xml
 */
public class AssLevel {
	private String pkId;
	private String name;
	private String weight;
	private String seq;

	public String getPkId() {
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

}
