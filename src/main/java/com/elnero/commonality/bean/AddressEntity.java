package com.elnero.commonality.bean;

/** A province, city or district of the location list (Gson: id, name), selectable in a picker. */
public class AddressEntity {
    private int id;
    private String name;
    private boolean select;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
