package com.garrero.booiespizza.view.mainscreens;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.model.CNIdData;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUserCard;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.CreditCardAddressModal;
import com.garrero.booiespizza.view.modal.CreditCardModal;
import com.garrero.booiespizza.view.module.LayoutModule;

import java.util.Locale;

/**
 * The user's cards: picks the one to pay with and adds new ones (the card, then its billing
 * address); card items delete rather than edit.
 */
public class PaymentMethodActivity extends BaseAccountEditActivity {

	/**
	 * Fragment tags of the card form and the address form.
	 */
	protected static final String NEW_CREDIT_CARD = "NEW_CREDIT_CARD";
	protected static final String NEW_CREDIT_CARD_ADDRESS = "NEW_CREDIT_CARD_ADDRESS";

	private CNUserCard card;
	private CreditCardAddressModal addressModal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		title.setText(R.string.as_payment_methods);
		addButton.setText(R.string.pm_add);
		changeToDeleteButton();

		for (CNUserCard savedCard : user.getCards()) {
			createCardView(savedCard);
		}

		subTitleContent.setVisibility(View.GONE);
		optionsContent.setVisibility(View.GONE);
		turnListTopMarginOn();
	}

	@Override
	public void goBack() {
		super.goBack();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	private void createCardView(CNUserCard card) {
		final ViewGroup view = inflateItemView();
		updateCardView(card, view);
		final LayoutModule m = getLayoutModule();
		// Text sizes are ratios of the screen, so they wait for the layout module. The temporary
		// parent points the id lookups at this one item and must be released before the next item.
		m.onReady(new SimpleCallback() {
			@Override
			public void call() {
				m.setTemporaryParent(view);
				m.layoutTextSize(R.id.ab_item_title, ITEM_TEXT_RATIO);
				m.layoutTextSize(R.id.ab_item_subtitle, ITEM_SUB_TEXT_RATIO);
				m.layoutMarginLeft(R.id.ab_text, 64/1024f);
				m.releaseTemporaryParent();
			}
		});
		TactileUtil.setupTactileButton(view, view, TactileColors.HIT_LIGHT, false, false, false, false);
		addItem(view, card);
	}

	private void updateCardView(CNUserCard card, View view) {
		CNTextView number = (CNTextView) view.findViewById(R.id.ab_item_title);
		TextView expiry = (TextView) view.findViewById(R.id.ab_item_subtitle);
		number.setText(CNUserCard.maskCard(card.getCardNumber()));
		expiry.setText(String.format(Locale.US, "Exp. %s", card.getExpirationDate()));
		// Only the selected card's number is set bold.
		if (card.getCnID() == getSelectedCNId()) {
			number.setCustomTypeface("fonts/BerninaSans-CondensedBold.otf");
		}
	}

	@Override
	protected void onSubmit() {
		showCardModal(new CNUserCard());
	}

	@Override
	protected void onEdit(CNIdData data) {
		showCardModal((CNUserCard) data);
	}

	@Override
	protected void onDelete(CNIdData data) {
		data.setIsDelete(true);
		submitData(new CNUpdateTransport(user, data));
	}

	/** Asks for the card, then for its billing address, then sends it. */
	private CreditCardModal showCardModal(CNUserCard editedCard) {
		// Kept in a field because both forms, the final submit and handleValidationErrors all work
		// on this same card object.
		card = editedCard;
		CreditCardModal modal = new CreditCardModal();
		modal.setCreditCard(card);
		modal.show(getSupportFragmentManager(), NEW_CREDIT_CARD);
		modal.setOnConfirmListener(new BaseModal.OnConfirmListener() {
			@Override
			public void onConfirm() {
				addressModal = new CreditCardAddressModal();
				addressModal.setCreditCard(card);
				addressModal.show(getSupportFragmentManager(), NEW_CREDIT_CARD_ADDRESS);
				addressModal.setOnConfirmListener(new BaseModal.OnConfirmListener() {
					@Override
					public void onConfirm() {
						// Sends the card both forms filled in. The address form stays open until
						// onSubmitSuccess dismisses it.
						submitData(new CNUpdateTransport(user, card));
					}
				});
			}
		});
		return modal;
	}

	@Override
	protected void onSelected(CNIdData data) {
		user.setSelectedCard((CNUserCard) data);
		showSelected(data, Icon.CREDITCARD);
		super.onSelected(data);
	}

	@Override
	protected void onSubmitSuccess() {
		// The data of the transport that was sent.
		CNUserCard newCard = (CNUserCard) transport.getData();
		View view = itemsFindViewById(newCard.getCnID());
		if (!newCard.getIsDelete()) {
			// A card the user already has, with a view on screen, is updated in place. Any other
			// card is new: it gets a view and becomes the selected card.
			if (user.hasCard(newCard) && view != null) {
				view.setTag(newCard);
				user.updateCard(newCard);
				updateCardView(newCard, view);
			} else {
				user.addCard(newCard);
				createCardView(newCard);
				onSelected(newCard);
			}
			addressModal.dismiss();
		} else {
			// Deleting the selected card selects the one before it in the list. For example,
			// deleting index 2 selects index 1, and deleting index 0 leaves no card selected.
			if (getSelectedCNId() == newCard.getCnID()) {
				int cardIndex = user.getCardIndex(newCard);
				if (cardIndex > 0) {
					onSelected(user.getCardAtIndex(cardIndex - 1));
				} else {
					user.setSelectedCard(null);
				}
			}
			// Runs after the neighbour is chosen, because getCardIndex needs the card still in the
			// list.
			user.deleteCard(newCard);
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	@Override
	protected int getSelectedCNId() {
		return user.getSelectedCardId();
	}

	/** Errors in the card itself bring its form back; the others show in the address form. */
	@Override
	protected boolean handleValidationErrors(final CNUpdateTransport transport) {
		// These four fields are on the card form. The address form closes, the card form reopens
		// with the same card, and the errors show once that form is ready.
		if (transport.hasAnyError(CNUserCard.CARDNUMBER, CNUserCard.CVC, CNUserCard.EXPIRY, CNUserCard.CARD_TYPE)) {
			addressModal.dismiss();
			final CreditCardModal modal = showCardModal(card);
			modal.onReady(new SimpleCallback() {
				@Override
				public void call() {
					modal.handleValidationErrors(transport);
				}
			});
			return true;
		}
		// Any other error goes to the address form, and its answer says whether the error was
		// handled.
		return addressModal.onValidationError(transport);
	}

	@Override
	public String getScreenName() {
		return "payment_method_screen";
	}
}
