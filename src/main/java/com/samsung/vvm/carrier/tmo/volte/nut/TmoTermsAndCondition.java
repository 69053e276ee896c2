package com.samsung.vvm.carrier.tmo.volte.nut;

import com.samsung.vvm.carrier.vzw.volte.nut.VolteTermsAndCondition;

/**
 * Terms screen of the setup started from TmoWelcomeFragment; the same screen and result contract
 * as the other carriers' terms step.
 */
public class TmoTermsAndCondition extends VolteTermsAndCondition {
}
