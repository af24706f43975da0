/*
 * Holds the editable details of an existing company as plain string fields, each with a getter and
 * a setter and no other logic. Compared with CompanyRequest it has Dept in place of DeptId and no
 * Classification. It adds descriptions in two forms, link fields, two coordinate fields, a photo
 * value and an Id. Nothing converts or validates values, so whatever is set comes back unchanged,
 * and fields never set read as null.
 */
package com.pelsanor.pelsanor.pelsanor;

public class CompanyRequestEdit {

    /**
     * All twenty-six fields are package-private, so code in the same package can read or write
     * them without the accessors.
     */
    String Name;
    String NameAr;
    String Email;
    String Phone;
    String Country;
    String City;
    String CommercialActivitie;
    String Dept;
    /**
     * Password is stored and returned like every other field, with no special handling here.
     */
    String Password;
    String LegalForm;
    String Fax;
    String EstablishmentDate;
    String FinishedProjectNumber;
    String CurrentProjectNumber;
    String Manager;
    String Description;
    String DescriptionAr;
    /**
     * The link fields accept any text with no format check, and an empty string stays distinct
     * from null.
     */
    String Facebook;
    String Youtube;
    String Whatapp;
    String Inestegram;
    String Web;
    /**
     * Langitude and Longtude are strings with no range check or number parsing, so a caller that
     * needs numbers has to parse them itself and handle bad input.
     */
    String Langitude;
    String Longtude;
    String Photo;
    String Id;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNameAr() {
        return NameAr;
    }

    public void setNameAr(String nameAr) {
        NameAr = nameAr;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getCommercialActivitie() {
        return CommercialActivitie;
    }

    public void setCommercialActivitie(String commercialActivitie) {
        CommercialActivitie = commercialActivitie;
    }

    public String getDept() {
        return Dept;
    }

    public void setDept(String dept) {
        Dept = dept;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getLegalForm() {
        return LegalForm;
    }

    public void setLegalForm(String legalForm) {
        LegalForm = legalForm;
    }

    public String getFax() {
        return Fax;
    }

    public void setFax(String fax) {
        Fax = fax;
    }

    public String getEstablishmentDate() {
        return EstablishmentDate;
    }

    public void setEstablishmentDate(String establishmentDate) {
        EstablishmentDate = establishmentDate;
    }

    public String getFinishedProjectNumber() {
        return FinishedProjectNumber;
    }

    public void setFinishedProjectNumber(String finishedProjectNumber) {
        FinishedProjectNumber = finishedProjectNumber;
    }

    public String getCurrentProjectNumber() {
        return CurrentProjectNumber;
    }

    public void setCurrentProjectNumber(String currentProjectNumber) {
        CurrentProjectNumber = currentProjectNumber;
    }

    public String getManager() {
        return Manager;
    }

    public void setManager(String manager) {
        Manager = manager;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDescriptionAr() {
        return DescriptionAr;
    }

    public void setDescriptionAr(String descriptionAr) {
        DescriptionAr = descriptionAr;
    }

    public String getFacebook() {
        return Facebook;
    }

    public void setFacebook(String facebook) {
        Facebook = facebook;
    }

    public String getYoutube() {
        return Youtube;
    }

    public void setYoutube(String youtube) {
        Youtube = youtube;
    }

    public String getWhatapp() {
        return Whatapp;
    }

    public void setWhatapp(String whatapp) {
        Whatapp = whatapp;
    }

    public String getInestegram() {
        return Inestegram;
    }

    public void setInestegram(String inestegram) {
        Inestegram = inestegram;
    }

    public String getWeb() {
        return Web;
    }

    public void setWeb(String web) {
        Web = web;
    }

    public String getLangitude() {
        return Langitude;
    }

    public void setLangitude(String langitude) {
        Langitude = langitude;
    }

    public String getLongtude() {
        return Longtude;
    }

    public void setLongtude(String longtude) {
        Longtude = longtude;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getId() {
        return Id;
    }

    /**
     * Id can be overwritten at any time like the other fields; nothing here keeps it fixed once
     * set.
     */
    public void setId(String id) {
        Id = id;
    }
}
