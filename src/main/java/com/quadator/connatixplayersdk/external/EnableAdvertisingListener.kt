/*
 * Reports only failure, as BaseAPIException; there is no success callback.
 */
package com.quadator.connatixplayersdk.external

interface EnableAdvertisingListener : Fallible<BaseAPIException>
