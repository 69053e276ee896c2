/*
 * Base for the setup states: it holds the controller, callback, account and SIM fields the
 * subclasses use, stores the SIM pair in setSimInfo, and leaves process and updateState empty.
 */
package com.samsung.vvm.carrier.vzw.volte.nut.state;

import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.vzw.volte.nut.NutController;
import com.samsung.vvm.dump.DumpManager;

public class DefaultStateImpl implements IState{

    protected NutController mContext;
    protected IStateCallBack mStateCb;
    protected DumpManager mDump = new DumpManager();
    protected static String TAG = "UnifiedVVM_DefaultStateImpl";
    /**
     * Slot and subscription ids stay -1 until setSimInfo runs; subclasses use subId for protocol
     * lookups and slotId for per-slot bookkeeping.
     */
    protected int slotId = -1;
    protected int subId = -1;
    protected long mAccountId = -1;
    protected Controller mController = Controller.getInstance(Vmail.getAppContext());

    @Override
    public void process() {
    }

    @Override
    public void updateState() {

    }

    /**
     * The base ignores the account id and callback; InitNut, PostNut and VmgValidation override
     * both to store them.
     */
    @Override
    public IState setAccountId(long accountId) { return this; }

    @Override
    public IState setStateImpl(IStateCallBack stateCb) {
        return this;
    }

    @Override
    public IState setSimInfo(int slotId, int subId) {
        this.slotId = slotId;
        this.subId = subId;
        return this;
    }
}
