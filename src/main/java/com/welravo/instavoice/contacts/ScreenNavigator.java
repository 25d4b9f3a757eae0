package com.welravo.instavoice.contacts;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.statemachine.UIStateMachine;

/**
 * Moves between screens through the UI state machine: every call passes the current screen, the
 * event, whether it is the next transition, and the current screen's state. Also tells which
 * screen state is current.
 */
public class ScreenNavigator {

    public static class State {
        public int screenId;
        public int stateCode;
    }

    public State current = new State();

    public boolean navigate(BaseActivity activity, int eventType, boolean nextTransition, int currentState) {
        return UIStateMachine.getInstance().nextState(activity, eventType, nextTransition, currentState);
    }

    public boolean openScreen(BaseActivity activity, int eventType, boolean nextTransition, int currentState) {
        return navigate(activity, eventType, nextTransition, currentState);
    }

    public boolean openActivity(BaseActivity activity, int eventType, boolean nextTransition, int currentState) {
        return navigate(activity, eventType, nextTransition, currentState);
    }

    public boolean launchScreen(BaseActivity activity, int eventType, boolean nextTransition, int currentState) {
        return navigate(activity, eventType, nextTransition, currentState);
    }

    public boolean showUi(BaseActivity activity, int eventType, boolean nextTransition, int currentState) {
        return navigate(activity, eventType, nextTransition, currentState);
    }

    public boolean showDialog(BaseActivity activity, int eventType, boolean nextTransition, int currentState) {
        return navigate(activity, eventType, nextTransition, currentState);
    }

    public boolean openFeedback(BaseActivity activity, int eventType, boolean nextTransition, int currentState) {
        return navigate(activity, eventType, nextTransition, currentState);
    }

    public boolean openShareOptions(BaseActivity activity, int eventType, boolean nextTransition, int currentState) {
        return navigate(activity, eventType, nextTransition, currentState);
    }

    public boolean connect(BaseActivity activity, int eventType, boolean nextTransition, int currentState) {
        return navigate(activity, eventType, nextTransition, currentState);
    }

    /**
     * Text, voice and image messages can be shared.
     */
    public boolean isShareable(String contentType) {
        return "t".equals(contentType) || "a".equals(contentType) || "i".equals(contentType);
    }

    /**
     * Brings current up to the state the state machine last started.
     */
    ScreenNavigator refresh() {
        current.screenId = current.stateCode = UIStateMachine.getInstance().lastStartedState;
        return this;
    }
}
