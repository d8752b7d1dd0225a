/*
 * Error raised by Contract, whose message puts "contract broken:" before the failed condition.
 */
package de.cybezo.contract;

public class ContractBrokenError extends Error {

    private static final long serialVersionUID = -5111361891728626973L;

    /*package*/ContractBrokenError(String textualCondition) {
        super(String.format("contract broken: %s", textualCondition));
    }

}
