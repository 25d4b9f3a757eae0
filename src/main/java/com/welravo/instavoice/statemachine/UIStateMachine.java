/*
 * Drives navigation between screens as a table-driven state machine: each screen is an integer
 * state, each UI event an integer column, and stateTable[state][event] gives the next state.
 * Activities call nextState with their own state and an event. An allowed back event finishes the
 * caller; otherwise a changed state starts the activity that ActivityNames names for it, and the
 * caller is finished when isValidTransition returns false. previousState holds the state seen on
 * the previous call and decides back handling, while finishTarget keeps one activity aside to
 * finish on a later move. The object is a lazily created singleton that reset discards.
 */
package com.welravo.instavoice.statemachine;

import android.content.Context;
import android.content.Intent;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.constants.ActivityNames;
import com.welravo.instavoice.contacts.Engine;

import java.lang.reflect.Array;

public class UIStateMachine {

    /**
     * Created on first getInstance; after reset the next call rebuilds the table and clears all
     * history.
     */
    private static UIStateMachine instance;
    private FileLogger logger = null;
    private int stateTable[][] = null;
    private String tag = "UIStateMachine";

    /**
     * -1 means no earlier state; nextState sets this to the current state at the end of each
     * successful call and clears it whenever state 1 is current.
     */
    private int previousState = -1;
    /**
     * Activity remembered on a 2 to 3 move and finished on a later 3 to 5 move.
     */
    private BaseActivity finishTarget=null;
    public BaseActivity currentActivity = null;

    /**
     * Set just before each startActivity, so it names the state whose activity was last requested.
     */
    public int lastStartedState = -1;

    private UIStateMachine() {
        init(WelravoApp.getAppContext());
    }

    public static UIStateMachine getInstance() {
        if (instance == null) {
            instance = new UIStateMachine();
        }

        return instance;
    }

    /**
     * Returns false when the current activity has to be finished after
     * moving from the current state to the next state.
     */
    private boolean isValidTransition(int currentState, int nextState) {
    	// Every move out of states 11 and 9 finishes the caller, as does every move out of 0
    	// except to 9, 16, 17 or 19; the pairs below add the rest. For example 1 to 4 returns true
    	// and keeps the caller alive, while 1 to 0 returns false and finishes it.
    	return   (
                (currentState != 11) &&
                ((currentState != 0) || (nextState == 9) || (nextState == 16) || (nextState == 17) || (nextState == 19)) &&
                (currentState != 9) &&
                ((currentState != 1) || (nextState != 0)) &&
                ((currentState != 1) || (nextState != 6)) &&
                ((currentState != 2) || (nextState != 1)) &&
                ((currentState != 5) || (nextState != 4)) &&
                ((currentState != 4) || (nextState != 1)) &&
                ((currentState != 3) || (nextState != 2)) &&
                ((currentState != 12) || (nextState != 5)) &&
                ((currentState != 12) || (nextState != 4)) &&
                ((currentState != 6) || (nextState != 1)) &&
                ((currentState != 6) || (nextState != 0)) &&
                ((currentState != 6) || (nextState != 20)) &&
                ((currentState != 20) || (nextState != 0)) &&
                ((currentState != 20) || (nextState != 6)) &&
                ((currentState != 15) || (nextState != 1)) &&
                ((currentState != 13) || (nextState != 2)) &&
                ((currentState != 10) || (nextState != 6)) &&
                ((currentState != 17) || (nextState != 1)) &&
                ((currentState != 14) || (nextState != 5)) &&
                ((currentState != 4) || (nextState != 2)) &&
                ((currentState != 4) || (nextState != 6)) &&
                ((currentState != 20) || (nextState != 5)) &&
                ((currentState != 20) || (nextState != 4))
                );
    }
    
    /** 
     * Check for special states where we will determine the previous one to decide 
     * what to do on next state
     * @param currentState Current state
     * @param nextState next state
     */
    private boolean updateActivityState(int previousState, int currentState, int nextState, BaseActivity mContext) {
        
        // Remember this activity so it can be finished on a later transition.
        if ( 
                (currentState == 2) &&
                (nextState == 3) ) {
            finishTarget = mContext;
        }
        
        if (currentState == 1) {
            this.previousState = 1;
        }
        
        // Finish the remembered activity.
        if ( 
                (currentState == 3) &&
                (nextState == 5) ) {
            // finishTarget is null when no 2 to 3 move was recorded since the last finish.
            if (finishTarget != null) {
                finishTarget.finish();
                finishTarget = null;
            }
            
        }
        
        if ((currentState == 0) && (nextState == 2 || nextState == 4)) {
            this.previousState = currentState;
        }
        
        return true;
    }
    
    /**
     * Uses the Engine logger, or a new FileLogger when Engine has none, then builds the table.
     */
    private boolean init(Context context) {
        FileLogger temLoger = Engine.getInstance().getLogger();
        if (temLoger == null) {
            logger = new FileLogger();
        } else {
            logger = temLoger;
        }
        logger.setTag(tag);
        initStateTable();
        previousState = -1;
        return true;
    }
    
    public static void reset() {
    	instance = null;
    }

    /**
     * Returns true when a back event should only finish the current activity.
     * @param previousState
     * @param currentState
     * @return
     */
    private boolean isBackAllowed(int previousState, int currentState) {
    	// Lists (current, previous) pairs where back must not simply finish the activity and
    	// instead goes through the table. For current 4 with previous 5 this returns false, so
    	// stateTable[4][7] = 1 starts state 1; for current 13 no pair matches, so back just
    	// finishes it.
    	return !( 
    			( (currentState == 4) && (previousState == 5)) || 
    			( (currentState == 2) && (previousState == 0 || previousState == 2 || previousState == 3 || previousState == 11 || previousState == -1)) || 
    			( (currentState == 4) && (previousState == 0 || previousState == 11 || previousState == -1)) || 
    			( (currentState == 5) && (previousState == 12)) || 
    			( (currentState == 5) && (previousState == -1)) || 
    			( (currentState == 5) && (previousState == 5)) || 
    			( (currentState == 4) && (previousState == 1)) ||
    			( (currentState == 4) && (previousState == 2)) ||
    			( (currentState == 4) && (previousState == 4)) ||
    			( (currentState == 4) && (previousState == 6)) ||
    			( (currentState == 6) && (previousState == 1)) ||
    			( (currentState == 6) && (previousState == 6)) ||
    			( (currentState == 6) && (previousState == 5)) ||
    			( (currentState == 20) && (previousState == 6)) ||
    			( (currentState == 6) && (previousState == 20)) ||
    			( (currentState == 5) && (previousState == 20)) ||
    			( (currentState == 20) && (previousState == 5)) ||
    			( (currentState == 4) && (previousState == 20)) ||
    			( (currentState == 20) && (previousState == 4))
    	);
    }



    /**
     * Array.newInstance builds an int[22][39]; a state or event outside 0..21 or 0..38 makes the
     * lookup in nextState throw.
     */
    private void initStateTable() {
        
        int dimensions[] = new int[2];
        dimensions[0] = 22;
        dimensions[1] = 39;
        
        stateTable = (int[][]) Array.newInstance(int.class, dimensions);
        
        // By default every event keeps the current state.
        for (int i=0; i < 22; i++) {
            for (int j=0; j < 39; j++) {
                stateTable[i][j] = i;
            }
        }

        // Overrides of the identity default; for example state 1 with event 1 moves to 4. Where a
        // cell is assigned twice, such as [20][7], the later value stands.
        stateTable[11][32] = 18;
        stateTable[11][14] = 2;
        stateTable[11][13] = 4;
        stateTable[18][0] = 0;
        stateTable[0][14] = 2;
        stateTable[0][13] = 4;
        stateTable[0][11] = 9;
        // Event 7 is the back event; where back is not allowed, these entries pick the screen to
        // return to, for example [5][7] = 4.
        stateTable[9][7] = 0;
        stateTable[9][14] = 2;
        stateTable[9][13] = 4;
        stateTable[1][20] = 15;
        stateTable[1][1] = 4;
        stateTable[1][2] = 2;
        stateTable[1][8] = 6;
        stateTable[6][38] = 20;
        stateTable[1][3] = 5;
        stateTable[1][4] = 5;
        stateTable[1][23] = 16;
        stateTable[1][24] = 19;
        stateTable[1][27] = 17;
        stateTable[1][15] = 0;
        stateTable[2][9] = 3;
        stateTable[2][18] = 13;
        stateTable[2][21] = 16;
        stateTable[2][22] = 16;
        stateTable[2][7] = 1;
        stateTable[4][37] = 2;
        stateTable[2][31] = 5;
        stateTable[2][3] = 5;
        stateTable[4][5] = 5;
        stateTable[21][5] = 5;
        stateTable[21][3] = 5;
        stateTable[21][1] = 5;
        stateTable[4][1] = 5;
        stateTable[4][31] = 5;
        stateTable[4][16] = 12;
        stateTable[4][7] = 1;
        stateTable[12][17] = 5;
        stateTable[12][3] = 5;
        stateTable[12][7] = 4;
        stateTable[3][10] = 5;
        stateTable[3][17] = 5;
        stateTable[3][7] = 2;
        stateTable[3][3] = 5;
        stateTable[6][26] = 10;
        stateTable[6][21] = 16;
        stateTable[6][22] = 16;
        stateTable[6][7] = 1;
        stateTable[6][15] = 0;
        stateTable[20][15] = 0;
        stateTable[20][7] = 6;
        stateTable[5][19] = 14;
        stateTable[5][7] = 4;
        stateTable[5][29] = 1;
        stateTable[5][30] = 1;
        stateTable[13][7] = 2;
        stateTable[15][7] = 1;
        stateTable[15][21] = 16;
        stateTable[15][22] = 16;
        stateTable[10][7] = 6;
        stateTable[17][7] = 1;
        stateTable[19][33] = 16;
        stateTable[19][34] = 16;
        stateTable[19][7] = 1;
        stateTable[19][28] = 5;
        stateTable[20][7] = 6;
        stateTable[18][35] = 19;
        stateTable[18][36] = 17;
        stateTable[18][23] = 16;
        stateTable[0][35] = 19;
        stateTable[0][36] = 17;
        stateTable[0][23] = 16;
        stateTable[14][7] = 5;
        stateTable[17][28] = 5;
    }




	/**
	 * Returns true unless the target activity class cannot be loaded.
	 */
	public boolean nextState(BaseActivity currentActivity, int eventType, 
			boolean nextTransition, int currentType) {
		boolean success = false;
		if (Engine.debugLog) { 
		    logger.logInfo("UIStateMachine nextState : current ui type : " + currentType); 
		    logger.logInfo("UIStateMachine nextState : current event type : " + eventType); 
		}
		// Reaching state 1 clears the history, so back handling there sees -1.
		if (currentType == 1) {
		    previousState = -1;
        }
        if (Engine.debugLog) {
            logger.logInfo("UIStateMachine nextState : preUitype : " + this.previousState);
        }
		// Back (event 7) finishes the caller only when isBackAllowed agrees; otherwise it is
		// looked up like any other event.
		if ((eventType == 7) && (isBackAllowed(previousState, currentType))) {
		    if (Engine.debugLog) { logger.logDebug("UIStateMachine: BackButton" ); }
			currentActivity.finish();
		} else {
		    int nextType = stateTable[currentType][eventType];
		    if (Engine.debugLog) { logger.logInfo("UIStateMachine current next state : " + nextType); }
		    
    		// An unchanged state starts nothing, but previousState is still updated below.
    		if (nextType != currentType) {
    		    updateActivityState(previousState, currentType, nextType, currentActivity);
    		    if (Engine.debugLog) { logger.logDebug("UIStateMachine: different next and current state" ); }
    			String contextString = ActivityNames.activityClassFor(nextType);
    			// Decided before the start, while the caller is finished only after startActivity
    			// has been called from it.
    			boolean isFinishRequired = !isValidTransition(currentType, nextType);
    			
        		try {		    
        			Intent uiState = 
        				new Intent(currentActivity, Class.forName(contextString));
        			lastStartedState = nextType;
        			currentActivity.startActivity(uiState);
        		} catch(ClassNotFoundException e) {
        		    if (Engine.debugLog) { logger.logError("UIStateMachine nextState() : exception while starting new activity : " + e); }
        			e.printStackTrace();
        			// Returning here leaves previousState unchanged, so the failed move is not
        			// recorded.
        			return success;
        		}

        		if (isFinishRequired) {
                    if (Engine.debugLog) { logger.logDebug("UIStateMachine nextState() : finishing pervious activity: " + currentType); }

        			currentActivity.finish();
        		}
            } else {
                if (Engine.debugLog) { logger.logDebug("UIStateMachine nextState() : next state is of current type hence no need to start any other activity"); }
            }		    
		}
		// The state of this call becomes the previous state for the next call.
		previousState = currentType;
		success = true;
		return success;
		
	}
}
