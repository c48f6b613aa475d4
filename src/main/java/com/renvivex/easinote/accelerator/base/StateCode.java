/*
 * Orders render accelerator states by rank, and the query methods treat each as a stage reached
 * but not destroyed. For example, RENDERABLE passes all three checks, HAD_SET_LAYER passes
 * isInitSuccess and hasSetLayer, NOT_SET_LAYER only isInitSuccess, and DESTROYED none.
 */
package com.renvivex.easinote.accelerator.base;

public enum StateCode {
    DEFAULT("DEFAULT", 0),
    INIT_FAIL("INIT_FAIL",  1),
    INIT_SUCCESS("INIT_SUCCESS", 2),
    NOT_SET_LAYER("NOT_SET_LAYER", 3),
    HAD_SET_LAYER("HAD_SET_LAYER", 4),
    RENDERABLE("RENDERABLE", 5),
    DESTROYED("DESTROYED", 99);

    private String msg;
    private String name;
    private int rank;

    private StateCode(String name, int rank) {
        this.name = name;
        this.rank = rank;
    }

    /**
     * Each constant is a single shared instance, so a message set here is seen by every user of
     * that state until it is replaced.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isInitSuccess() {
        return this.rank >= INIT_SUCCESS.rank && this.rank < StateCode.DESTROYED.rank;
    }

    public boolean hasSetLayer() {
        return this.rank >= HAD_SET_LAYER.rank && this.rank < StateCode.DESTROYED.rank;
    }

    public boolean isRenderable(){
        return this.rank >= RENDERABLE.rank && this.rank < StateCode.DESTROYED.rank;
    }


    @Override
    public String toString() {
        return "StateCode{" +
                "name='" + name + '\'' +
                ", msg='" + msg + '\'' +
                ", rank=" + rank +
                '}';
    }
}
