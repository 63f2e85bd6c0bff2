/*
 * Shows a fixed purchase form in a RecyclerView: a header, four preset amounts, a free-entry
 * amount row, a second header, one payment method row and a service fee row, all built once in the
 * constructor. Row kinds are chosen by position in getItemViewType, while binding dispatches on
 * the model's class, so the item order and the position switch must agree. Taps go through
 * performSelection, which checks the tapped row and unchecks another row of the same kind. The
 * chosen amount and method are kept in two fields that are read through getters. Selections, IME
 * Done and typed amounts are reported to an optional Listener, and updateServiceFee rewrites the
 * last row's text.
 */
package com.miberex.token.adapters;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miberex.token.R;

import java.util.ArrayList;
import java.util.List;

public class PurchaseCreditsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; the free-entry row has its own type even though it
     * inflates the same layout as the preset amounts.
     */
    private static final int VIEW_TYPE_TEXT          = 0;
    private static final int VIEW_TYPE_AMOUNT        = 1;
    private static final int VIEW_TYPE_SPECIFIC_AMOUNT  = 2;
    private static final int VIEW_TYPE_PROVIDER      = 3;
    private static final int VIEW_TYPE_SERVICE_FEE   = 4;
    /**
     * An index into items, not a view type: the free-entry amount row sits at position 5 because
     * the constructor adds it sixth.
     */
    private static final int SPECIFIC_AMOUNT_POSITION = 5;

    private final List<BasicPurchaseModel> items;
    private final Context context;
    /**
     * Last amount and method that were tapped or bound while selected; both stay null until such a
     * row is bound or tapped.
     */
    private AmountPurchaseModel selectedAmountModel;
    private ProviderPurchaseModel selectedProviderModel;

    /**
     * Callbacks for the host. onAmountSelected fires when an amount row is tapped, when a selected
     * amount row is bound, and on IME Done in the free-entry field. onSpecificAmountChanged fires
     * on every text change there, and onSpecificAmountEditClicked fires when the field is tapped
     * while its row is selected.
     */
    public interface Listener {
        void onAmountSelected(AmountPurchaseModel amountModel);
        void onProviderSelected(ProviderPurchaseModel providerModel);
        void onSpecificAmountChanged(@NonNull AmountPurchaseModel amountModel);
        void onSpecificAmountEditClicked();
    }

    @Nullable
    private Listener listener;

    /**
     * Builds the list in display order, and getItemViewType hard-codes these positions, so adding
     * or moving an item means changing that switch too. The 15 amount and the single method start
     * selected, so the first bind already reports them to the listener.
     */
    public PurchaseCreditsAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        items.add(new BasicPurchaseModel(context.getString(R.string.purchase_select_amount)));
        items.add(new AmountPurchaseModel("5", "5", false, false));
        items.add(new AmountPurchaseModel("10", "10", false, false));
        items.add(new AmountPurchaseModel("15", "15", true, false));
        items.add(new AmountPurchaseModel("20", "20", false, false));
        // The free-entry row takes its label from resources and starts with the no-total text as
        // its amount.
        items.add(new AmountPurchaseModel(context.getString(R.string.purchase_specific_amount), context.getString(R.string.purchase_no_total), false, true));
        items.add(new BasicPurchaseModel(context.getString(R.string.purchase_select_method)));
        // A second image of 0 makes bindProvider hide the second icon.
        items.add(new ProviderPurchaseModel(context.getString(R.string.purchase_method_knet), 0, true, R.drawable.ic_knet, 0));
        // Must stay last: updateServiceFee and getItemViewType both locate it as getItemCount() -
        // 1.
        items.add(new ServiceFeeModel(context.getString(R.string.purchase_no_total)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_AMOUNT:
            case VIEW_TYPE_SPECIFIC_AMOUNT:
                return new AmountHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_amount, parent, false));
            case VIEW_TYPE_PROVIDER:
                return new ProviderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_method, parent, false));
            case VIEW_TYPE_TEXT:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_text, parent, false));
            case VIEW_TYPE_SERVICE_FEE:
                return new ServiceFeeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_fee, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the model's class and casts the holder, which only works while
        // getItemViewType maps each position to the holder built for that model; plain
        // BasicPurchaseModel items fall through to the text headers.
        BasicPurchaseModel model = items.get(position);
        if (model instanceof AmountPurchaseModel) {
            bindAmount((AmountHolder) holder, ((AmountPurchaseModel) model));
        } else if (model instanceof ProviderPurchaseModel) {
            bindProvider((ProviderHolder) holder, ((ProviderPurchaseModel) model));
        } else if (model instanceof ServiceFeeModel) {
            bindServiceFee((ServiceFeeViewHolder) holder, ((ServiceFeeModel) model));
        } else {
            bindText((TextViewHolder) holder, model, position);
        }
    }

    /** returns the view type based on position in list **/
    @Override
    public int getItemViewType(int position) {
        // Positions past 6 are method rows, except the last one, which is the fee row; with the
        // nine items from the constructor this gives 7 for the method and 8 for the fee.
        switch (position) {
            case 0:
            case 6:
                return VIEW_TYPE_TEXT;
            case 1:
            case 2:
            case 3:
            case 4:
                return VIEW_TYPE_AMOUNT;
            case SPECIFIC_AMOUNT_POSITION:
                return VIEW_TYPE_SPECIFIC_AMOUNT;
            default:
                if (position == getItemCount() - 1) {
                    return VIEW_TYPE_SERVICE_FEE;
                } else {
                    return VIEW_TYPE_PROVIDER;
                }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns null until an amount row has been bound while selected or has been tapped.
     */
    public AmountPurchaseModel getSelectedAmountModel() {
        return selectedAmountModel;
    }

    public ProviderPurchaseModel getSelectedProviderModel() {
        return selectedProviderModel;
    }

    /**
     * Casts the last item, so this relies on the service fee row staying last; notifyItemChanged
     * rebinds only that row.
     */
    public void updateServiceFee(String s) {
        int pos = getItemCount() - 1;
        ServiceFeeModel model = ((ServiceFeeModel) items.get(pos));
        model.amount = s;
        notifyItemChanged(pos);
    }

    private void bindText(TextViewHolder holder, BasicPurchaseModel model, int position) {
        holder.textView.setText(model.getText());
        // The first header gets no divider above it, while the header at position 6 shows one to
        // separate the amounts from the methods.
        holder.dividerView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void bindAmount(AmountHolder holder, AmountPurchaseModel model) {
        holder.checkView.setVisibility(model.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemTextView.setText(model.getText());

        // Preset rows show the currency label and hide and disable the edit field. The free-entry
        // row shows the field with its stored amount and makes it editable only while the row is
        // selected.
        if (model.isAmount()) {
            holder.textCurrencyView.setVisibility(View.VISIBLE);
            holder.specificAmountView.setVisibility(View.GONE);
            holder.specificAmountView.setEnabled(false);
            holder.textCurrencyAmountView.setVisibility(View.GONE);
        } else if (model.isSpecificAmount()) {
            holder.textCurrencyView.setVisibility(View.GONE);
            holder.specificAmountView.setVisibility(View.VISIBLE);
            holder.specificAmountView.setText(model.getAmount());
            // Puts the cursor after the text; for example, an amount of "25" gives selection index
            // 2.
            holder.specificAmountView.setSelection(model.getAmount().length());
            holder.specificAmountView.setEnabled(model.isSelected());
            holder.textCurrencyAmountView.setVisibility(View.VISIBLE);
            setSpecificAmountEditClickListener(holder, model);
        }

        setClickListener(holder, model);
        setEditListener(holder, model);

        // Binding a selected row records it again and notifies the listener again, so the listener
        // hears the same selection on every rebind, not only on taps.
        if (model.isSelected()) {
            rememberSelected(model);
            callOnSelectedChangedListener(model);
        }
    }

    private void bindProvider(ProviderHolder holder, ProviderPurchaseModel model) {
        holder.checkView.setVisibility(model.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemTextView.setText(model.getText());
        holder.firstImageView.setImageResource(model.getFirstImageRes());
        // 0 is the no-image value passed in the constructor, and GONE keeps the row from reserving
        // room for the icon.
        if (model.getSecondImageRes() == 0) {
            holder.secondImageView.setVisibility(View.GONE);
        } else {
            holder.secondImageView.setVisibility(View.VISIBLE);
            holder.secondImageView.setImageResource(model.getSecondImageRes());
        }

        setClickListener(holder, model);

        if (model.isSelected()) {
            rememberSelected(model);
            callOnSelectedChangedListener(model);
        }
    }

    private void bindServiceFee(ServiceFeeViewHolder holder, ServiceFeeModel model) {
        // Shows the string that updateServiceFee last stored, or the no-total text set in the
        // constructor.
        holder.amount.setText(model.amount);
    }

    private void setEditListener(AmountHolder holder, AmountPurchaseModel model) {
        if (model.isSpecificAmount()) {
            // On Done, an empty field is stored as the no-total text, not as an empty string,
            // before onAmountSelected is called. Returning true consumes the action, and other
            // actions are not handled.
            holder.specificAmountView.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String s = v.getText().toString();
                    if (s.isEmpty()) {
                        s = context.getString(R.string.purchase_no_total);
                    }
                    model.setAmount(s);
                    if (listener != null) {
                        listener.onAmountSelected(model);
                    }
                    return true;
                }
                return false;
            });
            // The watcher of an earlier bind is taken off, so each edit reaches the listener once.
            holder.specificAmountView.removeTextChangedListener(holder.amountWatcher);
            holder.specificAmountView.addTextChangedListener(holder.amountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Stores the raw text, which may be empty, unlike the Done handler.
                    model.setAmount(s.toString());
                    if (listener != null) {
                        listener.onSpecificAmountChanged(model);
                    }
                }
            });
        } else {
            // Preset amount rows get no editor action handler.
            holder.specificAmountView.setOnEditorActionListener(null);
        }
    }

    /**
     * Tapping a row that is already selected does nothing. Otherwise the row is selected through
     * performSelection and its check mark is shown at once, without waiting for a rebind. For the
     * free-entry row the field is also enabled and focused so the user can type right away, and
     * the listener is called last.
     */
    private void setClickListener(SelectableHolder holder, BasicPurchaseModel model) {
        holder.itemView.setOnClickListener((v) -> {
            if (!model.isSelected()) {
                performSelection(model);
                holder.checkView.setVisibility(View.VISIBLE);
                if (model instanceof AmountPurchaseModel && ((AmountPurchaseModel) model).isSpecificAmount()) {
                    AmountHolder amountHolder = ((AmountHolder) holder);
                    amountHolder.specificAmountView.setEnabled(true);
                    amountHolder.specificAmountView.requestFocus();
                }
                callOnSelectedChangedListener(model);
            }
        });
    }

    /**
     * Header and fee models match neither branch, so nothing is reported for them.
     */
    private void callOnSelectedChangedListener(BasicPurchaseModel model) {
        if (listener != null) {
            if (model instanceof AmountPurchaseModel) {
                listener.onAmountSelected(((AmountPurchaseModel) model));
            } else if (model instanceof ProviderPurchaseModel) {
                listener.onProviderSelected(((ProviderPurchaseModel) model));
            }
        }
    }

    /**
     * Reports only while the row is selected; until then bindAmount also keeps the field disabled.
     */
    private void setSpecificAmountEditClickListener(AmountHolder holder, AmountPurchaseModel model) {
        holder.specificAmountView.setOnClickListener((v) -> {
            if (model.isSelected() && listener != null) {
                listener.onSpecificAmountEditClicked();
            }
        });
    }


    /** deselects the first other model of the same type, and saves the selected model **/
    private void performSelection(BasicPurchaseModel model) {
        // For amounts, only an item that is currently selected gets unchecked; for methods, the
        // first other method is unchecked whatever its state. The loop stops after one. Example:
        // tapping 10 while 15 is checked skips 5 and 10 itself, unchecks 15 and rebinds position
        // 3.
        model.setSelected(true);
        rememberSelected(model);
        for (BasicPurchaseModel item : items) {
            // equals is true for the same instance, so the tapped model itself is skipped.
            if (!model.equals(item)) {
                if ((item.isSelected && model instanceof AmountPurchaseModel && item instanceof AmountPurchaseModel)
                        || model instanceof ProviderPurchaseModel && item instanceof ProviderPurchaseModel ) {
                    item.setSelected(false);
                    notifyItemChanged(items.indexOf(item));
                    break;
                }
            }
        }
    }

    /**
     * Anything that is not an amount model is cast to a method model, so callers must pass only
     * those two kinds.
     */
    private void rememberSelected(BasicPurchaseModel model){
        if (model instanceof AmountPurchaseModel)
            selectedAmountModel = ((AmountPurchaseModel) model);
        else selectedProviderModel = ((ProviderPurchaseModel) model);
    }

    /**
     * Exposes the fixed index 5 of the free-entry row.
     */
    public int getSpecificAmountPosition() {
        return SPECIFIC_AMOUNT_POSITION;
    }

    /**
     * Base model, and also the model for the two header rows; performSelection reads isSelected
     * directly.
     */
    public static class BasicPurchaseModel {
        boolean isSelected;
        String text;

        BasicPurchaseModel(String text) {
            this.text = text;
        }

        BasicPurchaseModel(String text, boolean selected) {
            this(text);
            isSelected = selected;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public String getText() {
            return text;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        @Override
        public String toString() {
            return "BasicPurchaseModel{" +
                    "isSelected=" + isSelected +
                    ", text='" + text +
                    '}';
        }

        /**
         * Equality and hash include the selection flag, so an item's equality and hash change when
         * it is checked or unchecked.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BasicPurchaseModel that = (BasicPurchaseModel) o;

            if (isSelected != that.isSelected) return false;
            return text.equals(that.text);

        }

        @Override
        public int hashCode() {
            int result = (isSelected ? 1 : 0);
            result = 31 * result + text.hashCode();
            return result;
        }
    }

    /**
     * Exactly one of isAmount and isSpecificAmount is true, chosen by the constructor flag. For
     * preset rows, text and amount are the same string, for example "5".
     */
    public static class AmountPurchaseModel extends BasicPurchaseModel {
        String amount;
        boolean isAmount;
        boolean isSpecificAmount;

        AmountPurchaseModel(String text, String amount, boolean selected, boolean isSpecificAmount) {
            super(text, selected);
            this.amount = amount;
            if (isSpecificAmount) {
                this.isSpecificAmount = true;
            } else {
                this.isAmount = true;
            }
        }

        public String getAmount() {
            return amount;
        }

        public boolean isAmount() {
            return isAmount;
        }

        public boolean isSpecificAmount() {
            return isSpecificAmount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        @Override
        public String toString() {
            return "PurchaseModel{" +
                    "isSelected=" + isSelected +
                    ", text='" + text + '\'' +
                    ", amount='" + amount + '\'' +
                    ", isAmount=" + isAmount +
                    ", isSpecificAmount=" + isSpecificAmount +
                    '}';
        }

        /**
         * Compares the text and the flags but not the amount, so two free-entry models with
         * different typed amounts are equal when their labels and flags match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AmountPurchaseModel that = (AmountPurchaseModel) o;

            if (isSelected != that.isSelected) return false;
            if (isAmount != that.isAmount) return false;
            if (isSpecificAmount != that.isSpecificAmount) return false;
            return text.equals(that.text);

        }

        @Override
        public int hashCode() {
            int result = (isSelected ? 1 : 0);
            result = 31 * result + text.hashCode();
            result = 31 * result + (isAmount ? 1 : 0);
            result = 31 * result + (isSpecificAmount ? 1 : 0);
            return result;
        }
    }

    /**
     * A payment method row with a numeric provider id and up to two icon resources, where 0 for
     * the second icon means none.
     */
    public static class ProviderPurchaseModel extends BasicPurchaseModel {
        int provider;
        int firstImageRes;
        int secondImageRes;

        ProviderPurchaseModel(String text, int provider, boolean selected, @DrawableRes int firstImageRes, @DrawableRes int secondImageRes) {
            super(text, selected);
            this.provider = provider;
            this.firstImageRes = firstImageRes;
            this.secondImageRes = secondImageRes;
        }

        public int getFirstImageRes() {
            return firstImageRes;
        }

        public int getSecondImageRes() {
            return secondImageRes;
        }

        public int getProvider() { return provider; }

        @Override
        public String toString() {
            return "BasicPurchaseModel{" +
                    "isSelected=" + isSelected +
                    ", text='" + text + '\'' +
                    ", provider='" + provider + '\'' +
                    ", firstImageRes=" + firstImageRes +
                    ", secondImageRes=" + secondImageRes +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ProviderPurchaseModel that = (ProviderPurchaseModel) o;

            if (isSelected != that.isSelected) return false;
            if (firstImageRes != that.firstImageRes) return false;
            if (secondImageRes != that.secondImageRes) return false;
            if (provider != that.provider) return false;
            return text.equals(that.text);

        }

        @Override
        public int hashCode() {
            int result = (isSelected ? 1 : 0);
            result = 31 * result + text.hashCode();
            result = 31 * result + provider;
            result = 31 * result + firstImageRes;
            result = 31 * result + secondImageRes;
            return result;
        }
    }

    /**
     * Uses an empty label; its amount is the only value shown, and updateServiceFee replaces it.
     */
    public static class ServiceFeeModel extends BasicPurchaseModel {
        String amount;

        ServiceFeeModel(String amount) {
            super("");
            this.amount = amount;
        }
    }

    private static class ServiceFeeViewHolder extends RecyclerView.ViewHolder {
        TextView amount;
        View dividerView;

        ServiceFeeViewHolder(View v) {
            super(v);
            amount = ((TextView) v.findViewById(R.id.text_service_fee_amount));
            dividerView = v.findViewById(R.id.divider);
        }
    }

    /**
     * Shared base for amount and method holders, so that setClickListener can show the check mark
     * for either.
     */
    private static class SelectableHolder extends RecyclerView.ViewHolder {
        ImageView checkView;
        TextView itemTextView;

        SelectableHolder(View v) {
            super(v);
            checkView = ((ImageView) v.findViewById(R.id.image_check));
            itemTextView = ((TextView) v.findViewById(R.id.item_text));
        }
    }

    private static class AmountHolder extends SelectableHolder {
        EditText specificAmountView;
        /**
         * The watcher added on the last bind, kept so the next bind can remove it before adding a
         * new one.
         */
        TextWatcher amountWatcher;
        View textCurrencyView;
        View textCurrencyAmountView;

        protected AmountHolder(View v) {
            super(v);
            specificAmountView = ((EditText) v.findViewById(R.id.edit_specific_amount));
            textCurrencyView = v.findViewById(R.id.text_currency);
            textCurrencyAmountView = v.findViewById(R.id.text_currency_amount);
        }
    }

    private static class ProviderHolder extends SelectableHolder {
        ImageView firstImageView;
        ImageView secondImageView;

        protected ProviderHolder(View v) {
            super(v);
            firstImageView = ((ImageView) v.findViewById(R.id.image_first_method));
            secondImageView = ((ImageView) v.findViewById(R.id.image_second_method));
        }
    }

    private static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        View dividerView;

        TextViewHolder(View v) {
            super(v);
            textView = ((TextView) v.findViewById(R.id.text_purchase));
            dividerView = v.findViewById(R.id.divider);
        }
    }
}
