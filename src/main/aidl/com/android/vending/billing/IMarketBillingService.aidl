package com.android.vending.billing;

import android.os.Bundle;

/** The app store's in-app billing service: one call, a request Bundle in, a response Bundle out. */
interface IMarketBillingService {
    Bundle sendBillingRequest(in Bundle bundle);
}
