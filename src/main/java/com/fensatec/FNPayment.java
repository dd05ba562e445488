/*
 * Declares a payment contract: paying for an order, optionally with an integer pay type, and
 * fetching prices for a list of item strings, each reporting through a notifier.
 */
package com.fensatec;

import com.fensatec.notifier.FNItemPriceNotifier;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;

import java.util.List;

public interface FNPayment {
	void Pay(FNOrderInfo order, FnPaymentNotifier notifier);
	void PayByType(int payType, FNOrderInfo order, FnPaymentNotifier notifier);
	void getPriceList(List<String> itemlist, FNItemPriceNotifier notifier);
}
