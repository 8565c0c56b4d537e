package com.zenvolor.dmn.formulae.v3;

public class IndexedListElement {
        
    /**
     * Boxed Integer, so the index stays null until setIndex is called.
     */
    protected Integer index;

    /**
     * Gets the value of the index property. This is the index of the
     * elements in the list.
     * 
     */
    public Integer getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property. This is the index of the
     * elements in the list.
     * 
     */
    public void setIndex(Integer value) {
        this.index = value;
    }
    
}
