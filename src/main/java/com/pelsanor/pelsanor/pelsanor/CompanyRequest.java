/*
 * Holds a company's registration details as plain string fields, each with a getter and a setter
 * and no other logic.
 */
package com.pelsanor.pelsanor.pelsanor;

public class CompanyRequest {

    /**
     * All sixteen fields are package-private, so code in this package can read or write them
     * directly as well as through the accessors; each is null until set.
     */
    String Name;
    String NameAr;
    String Email;
    String Phone;
    String Password;
    String Country;
    String City;
    String CommercialActivitie;
    String DeptId;
    String LegalForm;
    String Fax;
    /**
     * Classification, EstablishmentDate and the two project counts are kept as text; nothing here
     * parses or checks them, so any string, including an empty one, is stored as given.
     */
    String Classification;
    String EstablishmentDate;
    String FinishedProjectNumber;
    String CurrentProjectNumber;
    String Manager;
    /**
     * Each getter returns the field as stored and each setter overwrites it without checks, so
     * null passes through both unchanged.
     */
    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getNameAr() {
        return NameAr;
    }

    public void setNameAr(String nameAr) {
        NameAr = nameAr;
    }
    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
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

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getCommercialActivitie() {
        return CommercialActivitie;
    }

    public void setCommercialActivitie(String commercialActivitie) {
        CommercialActivitie = commercialActivitie;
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

    public String getClassification() {
        return Classification;
    }

    public void setClassification(String classification) {
        Classification = classification;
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

    public String getDeptId() {
        return DeptId;
    }

    /**
     * DeptId is kept as a string, so a numeric id must be converted by the caller.
     */
    public void setDeptId(String deptId) {
        DeptId = deptId;
    }



}
