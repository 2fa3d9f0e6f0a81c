package com.talletia.storagecleanup;

/**
 * Declares no fields or methods, so it carries nothing but its name.
 */
public class DataBindingTriggerClass {
}
