package com.lansalor.commonaccount.util.CountryPicker

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.databinding.CamLayoutCodePickerBinding
import com.lansalor.commonaccount.databinding.CamLayoutPickerDialogBinding
import com.lansalor.commonaccount.databinding.CamLayoutRecyclerCountryTileBinding
import java.util.Locale

/**
 * Shows the selected country's dialling code and, on a tap, a searchable list of countries to pick
 * another one. The country names come from the raw list of the device language (cam_english when
 * there is none), one "nameCode;name" line a country; the dialling codes from libphonenumber.
 */
class CountryCodePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * phoneCode is 0 when libphonenumber knows no dialling code for nameCode.
     */
    class Country(val nameCode: String, val name: String, val phoneCode: Int)

    private val binding = CamLayoutCodePickerBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Read once per view, in the device language at construction time. A later locale change needs
     * a new view.
     */
    private val allCountries: List<Country> = readCountries(context)
    /**
     * The subset that lookups and the dialog work on. It is always a filter of allCountries.
     */
    private var countries: List<Country> = allCountries

    var selectedCountry: Country? = null
        private set

    /** Told the new country each time the user or a setter changes it. */
    var onCountryChangeListener: ((Country) -> Unit)? = null

    val selectedCountryNameCode: String? get() = selectedCountry?.nameCode
    /**
     * 0 while no country is selected.
     */
    val selectedCountryCode: Int get() = selectedCountry?.phoneCode ?: 0

    init {
        binding.imageFlag.visibility = View.GONE
        binding.rlClickConsumer.setOnClickListener { if (isEnabled) showPickerDialog() }
        binding.llCountryPicker.setOnClickListener { if (isEnabled) showPickerDialog() }
        // Preselects the device's region when the list has it. No listener can be set yet, so none
        // hears this first selection.
        setCountryForNameCode(Locale.getDefault().country)
    }

    /**
     * Limits the list to the given name codes (comma separated, e.g. "us,gb"); null or empty keeps
     * all countries.
     */
    fun setCountriesList(nameCodes: String?) {
        // Codes are trimmed and upper-cased to match the stored name codes: " us, gb" gives [US,
        // GB], and blank entries are dropped.
        val codes = nameCodes?.split(',')?.map { it.trim().uppercase(Locale.ROOT) }?.filter { it.isNotEmpty() }
        // The current selection stays as it is, even if the new list leaves it out.
        countries = if (codes.isNullOrEmpty()) allCountries else allCountries.filter { it.nameCode in codes }
    }

    fun setCountryForNameCode(nameCode: String?) {
        // A null or unknown code leaves the selection unchanged. Choosing the current country
        // again still notifies the listener.
        countries.firstOrNull { it.nameCode.equals(nameCode, ignoreCase = true) }?.let { select(it) }
    }

    fun setCountryForPhoneCode(phoneCode: Int) {
        // Returns early when the current country already has this code, so a code shared by
        // several countries (e.g. 1) doesn't jump to the first of them.
        if (selectedCountry?.phoneCode == phoneCode) return
        countries.firstOrNull { it.phoneCode == phoneCode }?.let { select(it) }
    }

    private fun select(country: Country) {
        selectedCountry = country
        binding.textViewSelectedCountry.text = "${country.nameCode} +${country.phoneCode}"
        // Called even when the country hasn't changed.
        onCountryChangeListener?.invoke(country)
    }

    private fun showPickerDialog() {
        val dialog = Dialog(context)
        val dialogBinding = CamLayoutPickerDialogBinding.inflate(LayoutInflater.from(context))
        val adapter = CountryAdapter { country ->
            select(country)
            dialog.dismiss()
        }
        dialogBinding.recyclerCountryDialog.layoutManager = LinearLayoutManager(context)
        dialogBinding.recyclerCountryDialog.adapter = adapter
        fun filter(query: String) {
            // Names match by substring in any case, name codes only as a whole. An empty query
            // matches every country.
            adapter.items = countries.filter { it.name.contains(query, ignoreCase = true) || it.nameCode.equals(query, true) }
            dialogBinding.textViewNoresult.visibility = if (adapter.items.isEmpty()) View.VISIBLE else View.GONE
        }
        dialogBinding.editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = filter(s?.toString().orEmpty())
        })
        // Fills the list before the dialog shows, since the watcher only fires on edits.
        filter("")
        dialog.setContentView(dialogBinding.root)
        dialog.show()
    }

    private class CountryAdapter(private val onPicked: (Country) -> Unit) :
        RecyclerView.Adapter<CountryAdapter.Holder>() {
        class Holder(val binding: CamLayoutRecyclerCountryTileBinding) : RecyclerView.ViewHolder(binding.root)

        var items: List<Country> = emptyList()
            set(value) {
                field = value
                /**
                 * The whole list is rebound on each new result, once per keystroke.
                 */
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(CamLayoutRecyclerCountryTileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val country = items[position]
            holder.binding.imageFlag.visibility = View.GONE
            holder.binding.textViewCountryName.text = country.name
            holder.binding.textViewCode.text = "+${country.phoneCode}"
            holder.binding.root.setOnClickListener { onPicked(country) }
        }
    }

    companion object {
        /**
         * Hebrew and Indonesian appear under both language codes (iw/he, in/id), since Locale may
         * report either.
         */
        private val RAW_LISTS = mapOf(
            "ar" to R.raw.cam_arabic, "bn" to R.raw.cam_bengali, "de" to R.raw.cam_german,
            "en" to R.raw.cam_english, "es" to R.raw.cam_spanish, "fr" to R.raw.cam_french,
            "gu" to R.raw.cam_gujarati, "he" to R.raw.cam_hebrew, "iw" to R.raw.cam_hebrew,
            "hi" to R.raw.cam_hindi, "id" to R.raw.cam_indonesia, "in" to R.raw.cam_indonesia,
            "it" to R.raw.cam_italian, "ja" to R.raw.cam_japanese, "pt" to R.raw.cam_portuguese,
            "ru" to R.raw.cam_russian,
        )

        private fun rawListFor(locale: Locale): Int = when {
            // Taiwan, Hong Kong and Macau get traditional Chinese; every other zh locale gets
            // simplified.
            locale.language == "zh" && locale.country in setOf("TW", "HK", "MO") -> R.raw.cam_chinese_traditional
            locale.language == "zh" -> R.raw.cam_chinese_simplified
            else -> RAW_LISTS[locale.language] ?: R.raw.cam_english
        }

        private fun readCountries(context: Context): List<Country> {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            // useLines closes the stream when the block ends. toList must stay inside it because
            // the sequence is lazy.
            return context.resources.openRawResource(rawListFor(Locale.getDefault())).bufferedReader(Charsets.UTF_8)
                .useLines { lines ->
                    lines.mapNotNull { line ->
                        val parts = line.split(';', limit = 2)
                        // Lines without ';', blank ones included, are skipped. Any further ';'
                        // stays part of the name.
                        if (parts.size < 2) return@mapNotNull null
                        val nameCode = parts[0].trim().uppercase(Locale.ROOT)
                        // The code is upper-cased to match setCountriesList and is the region
                        // libphonenumber is asked about.
                        Country(nameCode, parts[1].trim(), phoneNumberUtil.getCountryCodeForRegion(nameCode))
                    }.toList()
                }
        }
    }
}
