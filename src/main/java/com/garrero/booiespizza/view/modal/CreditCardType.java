/*
 * Declares an enum with no constants, so it has no values.
 */
package com.garrero.booiespizza.view.modal;

public enum CreditCardType {
  ;
}
