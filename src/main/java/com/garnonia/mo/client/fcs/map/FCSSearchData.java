package com.garnonia.mo.client.fcs.map;

/**
 * 地图搜索下拉列表中的一条百度建议，与搜索历史同一结构，但不保存。
 */
public class FCSSearchData extends MapSearchHistory {
}
