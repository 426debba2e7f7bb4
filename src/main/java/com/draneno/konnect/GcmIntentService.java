/*
 * Declares an empty class with no fields or methods.
 */
package com.draneno.konnect;

public class GcmIntentService {}
