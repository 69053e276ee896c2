/*
 * Unchecked exception with no members of its own, so throwers need not declare it.
 */
package com.samsung.vvm.common.provider;

public class ProviderUnavailableException extends RuntimeException {
}
