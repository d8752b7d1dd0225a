/*
 * Checks preconditions and throws ContractBrokenError, an Error rather than an exception, when one
 * fails. A null description becomes an empty message.
 */
package de.cybezo.contract;

public final class Contract {

    public static void isTrue(final boolean condition, final String textualCondition) {
        if (!condition) {
            throw new ContractBrokenError(null == textualCondition ? "" : textualCondition);
        }
    }

    public static void isNotNull(final Object object, final String textualCondition) {
        isTrue(null != object, textualCondition);
    }

}
