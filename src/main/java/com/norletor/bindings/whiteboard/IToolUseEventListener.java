package com.norletor.bindings.whiteboard;

public interface IToolUseEventListener {
    class Args {
        private final int behaviour;

        public Args(int behaviour) {
            this.behaviour = behaviour;
        }

        /** The pen behaviour of the tool in use (1: text recognition). */
        public int getBehaviour() { return behaviour; }
    }

    void onToolUseBegin(Args args);
    void onToolUseEnd(Args args);
}
