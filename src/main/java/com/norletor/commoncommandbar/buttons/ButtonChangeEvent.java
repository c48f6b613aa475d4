/*
 * Carries one button change (id, optional state, rectangle, pointer id and tool type) and converts
 * it to and from an android Message whose Bundle has one entry per set field.
 * ButtonChangeEventBuilder fills a private holder that build hands to a new event, so anything not
 * set stays null and is left out of the Bundle. parseButtonChangeMessage reverses
 * createButtonChangeEventMessage for messages with the same what code, and createClickOutsideEvent
 * derives an event that keeps the position data but swaps the id and state.
 */
package com.norletor.commoncommandbar.buttons;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.norletor.commoncommandbar.buttons.enums.ButtonState;

/**
 * Class that represents state of button
 */
public class ButtonChangeEvent {

    /**
     * Keys shared by the writer and the parser below; both sides must use the same strings or
     * fields are silently lost.
     */
    private static final String MSG_FIELD_BUTTON_ID = "buttonId";
    private static final String MSG_FIELD_STATE = "buttonState";
    private static final String MSG_FIELD_RECT = "buttonRect";
    private static final String MSG_FIELD_POINTER = "buttonPointerId";
    private static final String MSG_FIELD_TOOL = "buttonToolType";

    /**
     * The constructor is private, so instances come only from build or createClickOutsideEvent,
     * and both set this holder.
     */
    private ButtonChangeEventHolder buttonChangeEventHolder;

    private ButtonChangeEvent() {
    }

    /**
     * Returns a new event with id "button_id_none" and BUTTON_STATE_NORMAL that shares this
     * event's Rect object, pointer id and tool type; this event is not changed.
     */
    public ButtonChangeEvent createClickOutsideEvent() {
        ButtonChangeEvent buttonChangeEvent = new ButtonChangeEvent();
        buttonChangeEvent.buttonChangeEventHolder = buttonChangeEventHolder.createClickOutsideEventHolder();
        return buttonChangeEvent;
    }

    public Message createButtonChangeEventMessage() {
        // A null or empty id yields null instead of a message, so callers must check the result.
        if (TextUtils.isEmpty(buttonChangeEventHolder.buttonId)) {
            return null;
        }
        Message msg = Message.obtain();
        // message code of a button change event
        msg.what = 302;
        Bundle bundle = new Bundle();
        bundle.putString(MSG_FIELD_BUTTON_ID, buttonChangeEventHolder.buttonId);

        // Optional fields are written only when set, so the containsKey checks in the parser
        // restore null for each one left out.
        if (buttonChangeEventHolder.state != null) {
            // The state travels as its enum constant name and is read back with valueOf, so both
            // sides need the same ButtonState names.
            bundle.putString(MSG_FIELD_STATE, buttonChangeEventHolder.state.name());
        }
        if (buttonChangeEventHolder.rect != null) {
            bundle.putParcelable(MSG_FIELD_RECT, buttonChangeEventHolder.rect);
        }
        if (buttonChangeEventHolder.pointerId != null) {
            bundle.putInt(MSG_FIELD_POINTER, buttonChangeEventHolder.pointerId);
        }
        if (buttonChangeEventHolder.toolType != null) {
            bundle.putInt(MSG_FIELD_TOOL, buttonChangeEventHolder.toolType);
        }
        msg.setData(bundle);
        return msg;
    }

    public static ButtonChangeEvent parseButtonChangeMessage(Message msg) {
        Bundle data = msg.getData();
        // Any other what code gives null. The id is read without a check, so a parsed event may
        // carry a null id.
        if (msg.what == 302 && data != null) {
            ButtonChangeEventBuilder ButtonChangeEventBuilder = new ButtonChangeEventBuilder(data.getString(MSG_FIELD_BUTTON_ID));
            if (data.containsKey(MSG_FIELD_STATE)) {
                String name = data.getString(MSG_FIELD_STATE);
                // An unknown name makes valueOf throw IllegalArgumentException, which is not
                // caught here, unlike the state parsing in ButtonInfo.
                ButtonChangeEventBuilder.withState(ButtonState.valueOf(name));
            }
            if (data.containsKey(MSG_FIELD_RECT)) {
                Rect srcRect = data.getParcelable(MSG_FIELD_RECT);
                // The parceled Rect is not kept; withPosition builds a new Rect from its four
                // edges.
                ButtonChangeEventBuilder.withPosition(srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
            }
            if (data.containsKey(MSG_FIELD_POINTER)) {
                ButtonChangeEventBuilder.withPointer(data.getInt(MSG_FIELD_POINTER));
            }
            if (data.containsKey(MSG_FIELD_TOOL)) {
                ButtonChangeEventBuilder.withTool(data.getInt(MSG_FIELD_TOOL));
            }
            return ButtonChangeEventBuilder.build();
        }
        return null;
    }

    /**
     * @return string id of button, can be null.
     */
    public String getButtonId() {
        return buttonChangeEventHolder.buttonId;
    }

    /**
     * @return state for button, can be null - in case not state based event.
     */
    public ButtonState getState() {
        return buttonChangeEventHolder.state;
    }

    public Rect getRect() {
        return buttonChangeEventHolder.rect;
    }

    public Integer getPointerId() {
        return buttonChangeEventHolder.pointerId;
    }

    public Integer getToolType() {
        return buttonChangeEventHolder.toolType;
    }

    @Override
    public String toString() {
        return buttonChangeEventHolder.toString();
    }

    /**
     * pointerId and toolType are boxed so that null can mean the value was never set.
     */
    private static class ButtonChangeEventHolder {
        public String buttonId;
        public ButtonState state;
        public Rect rect;
        public Integer pointerId;
        public Integer toolType;

        public ButtonChangeEventHolder createClickOutsideEventHolder() {
            ButtonChangeEventHolder buttonChangeEventHolder = new ButtonChangeEventHolder();
            buttonChangeEventHolder.buttonId = "button_id_none";
            buttonChangeEventHolder.state = ButtonState.BUTTON_STATE_NORMAL;
            buttonChangeEventHolder.rect = rect;
            buttonChangeEventHolder.pointerId = pointerId;
            buttonChangeEventHolder.toolType = toolType;
            return buttonChangeEventHolder;
        }

        @Override
        public String toString() {
            return "ButtonChangeEvent{" +
                    "buttonId='" + buttonId + '\'' +
                    ", state=" + state +
                    ", rect=" + rect +
                    ", pointerId=" + pointerId +
                    ", toolType=" + toolType +
                    '}';
        }
    }

    /**
     * Each with method sets one field and returns the builder for chaining. build hands over this
     * same holder, so with calls made after build also change the event already built.
     */
    public static class ButtonChangeEventBuilder {
        ButtonChangeEventHolder holder;

        public ButtonChangeEventBuilder(String buttonId) {
            holder = new ButtonChangeEventHolder();
            holder.buttonId = buttonId;
        }

        public ButtonChangeEventBuilder withState(ButtonState state) {
            holder.state = state;
            return this;
        }

        public ButtonChangeEventBuilder withPosition(int left, int top, int right, int bottom) {
            holder.rect = new Rect(left, top, right, bottom);
            return this;
        }

        public ButtonChangeEventBuilder withPointer(int pointerId) {
            holder.pointerId = pointerId;
            return this;
        }

        public ButtonChangeEventBuilder withTool(int toolType) {
            holder.toolType = toolType;
            return this;
        }

        public ButtonChangeEvent build() {
            ButtonChangeEvent buttonChangeEvent = new ButtonChangeEvent();
            buttonChangeEvent.buttonChangeEventHolder = holder;
            return buttonChangeEvent;
        }
    }
}
