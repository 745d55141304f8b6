// Stand-in for the Google Mobile Ads SDK (legacy API), which no registry serves: only what AdmobAdapter calls.
package com.google.android.gms.ads.mediation;

/**
 * Empty here; the real interface exposes targeting such as getKeywords and isTesting.
 */
public interface MediationAdRequest {
}
