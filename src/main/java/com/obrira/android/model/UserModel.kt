/*
 * Describes one user record as Gson reads it from JSON, with each property bound to its exact key
 * through SerializedName. Every constructor parameter has a default, so Kotlin also generates a
 * no-argument constructor. As a result, keys missing from the JSON keep their defaults: empty
 * strings, false, 0, and -1 for surgeryId. Keys match case-sensitively, so "isVerified" and
 * "hospitalId" must arrive starting lower-case while the others start upper-case.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

/**
 * Properties declared var can be changed after parsing. The val ones (id, profileUrl, gmc,
 * recentPhoto, passportOrLicense) keep their parsed values. The generated equals, hashCode and
 * copy cover all of them. When the key is missing, surgeryId holds -1, which differs from the 0
 * default of id, hospitalId, role and insuranceNameId.
 */
data class UserModel (      @SerializedName("Id")
                            val id: Int = 0,

                            @SerializedName("FirstName")
                            var firstName: String? = "",

                            @SerializedName("LastName")
                            var lastName: String? = "",

                            @SerializedName("RegisteredGpSurgery")
                            var gpSurgery: String? = "",

                            @SerializedName("PracticingSurgeryId")
                            var surgeryId: Int? = -1,

                            @SerializedName("MobileNumber")
                            var mobileNumber: String? = "",

                            @SerializedName("EmailAddress")
                            var emailID: String? = "",

                            @SerializedName("ProfilePic")
                            val profileUrl: String? = "",

                            @SerializedName("GMC")
                            val gmc: String? = "",

                            @SerializedName("DOB")
                            var dob: String? = "",

                            @SerializedName("Gender")
                            var gender: String? = "",

                            @SerializedName("Address")
                            var address: String? = "",

                            @SerializedName("City")
                            var city: String? = "",

                            @SerializedName("Country")
                            var country: String? = "",

                            @SerializedName("PostCode")
                            var postcode: String? = "",

                            @SerializedName("RecentPhoto")
                            val recentPhoto: String? = "",

                            @SerializedName("PassportOrLicense")
                            val passportOrLicense: String? = "",

                            @SerializedName("isVerified")
                            var isVerified: Boolean? = false,

                            @SerializedName("IsAllowMIA")
                            var isAllowMIA: Boolean? = false,

                            @SerializedName("CountryCode")
                            var countryCode: String? = "",

                            @SerializedName("PreferredLanguage")
                            var preferredLanguage: String? = "",

                            @SerializedName("hospitalId")
                            var hospitalId: Int = 0,

                            @SerializedName("Role")
                            var role: Int = 0,

                            @SerializedName("EmiratesID")
                            var emiratesID : String = "",

                            @SerializedName("InsuranceNameId")
                            var insuranceNameId : Int = 0,

                            @SerializedName("InsurancePolicynumber")
                            var insurancePolicynumber : String = ""


)
