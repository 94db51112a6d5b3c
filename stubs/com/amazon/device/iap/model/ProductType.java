// Stand-in for the Amazon Appstore IAP SDK (not served).
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
