package com.zenvodor.retailx.Models;

/**
 * Payment details held in GlobalData (the payment_details collection).
 */
public class PaymentDetailsModel {
}
