package stubserver.clinic;

/**
 * Starting data of the clinic API stand-in (ClinicServer): the clinic's own lists (specialties,
 * hospitals, GPs with their weekly hours, look-up lists, blogs, a care-plan template) and the
 * places that its Places search knows. Made up for this stand-in; each row is "a|b|c...".
 */
final class ClinicData {

    private ClinicData() {
    }

    /** Id|Name. */
    static final String[] SPECIALTIES = {
        "1|General Practice", "2|Paediatrics", "3|Dermatology", "4|Cardiology"};

    /** Id|Name. */
    static final String[] HOSPITALS = {
        "1|Corniche Family Clinic", "2|Marina Health Centre", "3|Oasis Medical Centre"};

    /**
     * Id|Name|HospitalId|SpecialtyId|working days (1 = Monday .. 7 = Sunday)|from hour|to hour|
     * consultation charges|GMC|surgery|address.
     */
    static final String[] GPS = {
        "1|Dr. Amal Haddad|1|1|1234567|8|16|0|GMC-1101|Corniche Family Clinic|12 Corniche Road",
        "2|Dr. Omar Nasser|1|2|12345|9|17|150|GMC-1102|Corniche Family Clinic|12 Corniche Road",
        "3|Dr. Lina Farah|2|1|1234567|10|18|0|GMC-1201|Marina Health Centre|4 Marina Walk",
        "4|Dr. Samir Aziz|2|3|246|9|13|200|GMC-1202|Marina Health Centre|4 Marina Walk",
        "5|Dr. Huda Karim|3|4|1357|8|12|300|GMC-1301|Oasis Medical Centre|88 Palm Street"};

    /** Id|English|Arabic. */
    static final String[] APPOINTMENT_TYPES = {
        "1|Video Consultation|استشارة بالفيديو", "2|Clinic Visit|زيارة العيادة"};

    /** Id|English|Arabic. */
    static final String[] RELATIONS = {
        "1|Spouse|الزوج", "2|Son|الابن", "3|Daughter|الابنة", "4|Father|الأب", "5|Mother|الأم"};

    /** Id|English|Arabic; the first and the last are the free-text choices, as the app reads them. */
    static final String[] ALLERGIES = {"7|Other|أخرى",
        "1|Penicillin|البنسلين", "2|Peanuts|الفول السوداني", "3|Latex|اللاتكس",
        "4|Pollen|حبوب اللقاح", "5|Dust|الغبار", "6|Shellfish|المحار", "8|Not listed|غير مدرج"};

    /** Id|Name. */
    static final String[] MEDICATION_NAMES = {
        "1|Paracetamol", "2|Ibuprofen", "3|Amoxicillin", "4|Metformin", "5|Amlodipine",
        "6|Atorvastatin", "7|Salbutamol", "8|Omeprazole", "9|Cetirizine", "10|Loratadine"};

    /** Id|Surgery|StreetAddress. */
    static final String[] SURGERIES = {
        "1|Westfield Surgery|1 Westfield Avenue", "2|Harborview Health|7 Harbour Lane",
        "3|Injazat Clinic|30 Injazat Street", "4|Palm Grove Practice|15 Palm Grove"};

    /** Id|InsuranceName (the companies of the profile and of the insurance cards). */
    static final String[] INSURANCE_COMPANIES = {
        "1|Gulf Mutual Health", "2|Crescent Insurance", "3|Falcon Care Assurance"};

    /** Id|Name. */
    static final String[] CORPORATES = {"1|Desert Energy Co.", "2|Harbour Logistics", "3|City Schools"};

    /** Id|ReferralTo. */
    static final String[] REFERRAL_TO = {"1|Specialist", "2|Laboratory", "3|Radiology"};

    /** Id|ReferralType. */
    static final String[] REFERRAL_TYPES = {"1|Routine", "2|Urgent"};

    /** Id|TestType. */
    static final String[] REPORT_TYPES = {"1|Blood Test", "2|X-Ray", "3|Urine Test", "4|MRI Scan"};

    /** Id|DiseaseName (the topics of "my choice"). */
    static final String[] CHOICES = {"1|Diabetes", "2|Hypertension", "3|Asthma", "4|Healthy Living"};

    /** Id|category|DiseaseId (0: for everyone)|title|short description. */
    static final String[] BLOGS = {
        "1|Wellbeing|4|Ten minutes of walking|Small daily walks help the heart.",
        "2|Wellbeing|4|Sleep well|Regular hours and a dark room.",
        "3|Diabetes|1|Reading your glucose|What the numbers on the meter mean.",
        "4|Hypertension|2|Less salt|How salt raises blood pressure.",
        "5|Asthma|3|Using an inhaler|Steps for a good dose.",
        "6|Clinic news|0|Video consultations|See your doctor from home."};

    /** Id|Name|Payment. */
    static final String[] SUBSCRIPTIONS = {"1|Monthly|49.0", "2|Yearly|499.0"};

    /** The care plan given to each new account: Id|Name|Description|Frequency|Time1|Time2|Time3. */
    static final String CARE_PLAN = "1|Daily vitals|Measure and log your vitals|Twice a day|08:00 AM|08:00 PM|";

    /** Its vital samples: VitalId|Name|SampleName|LowValue|HighValue|Units. */
    static final String[] VITALS = {
        "1|Heart Rate|heart-rate|60|100|bpm",
        "2|Blood Glucose|blood-glucose|70|140|mg/dL",
        "3|Body Temperature|body-temp|36.1|37.5|°C",
        "4|Blood Pressure|blood-pressure|80|120|mmHg"};

    /** Places known to the Places search: type|name|vicinity|lat|lng. */
    static final String[] PLACES = {
        "locality|Abu Dhabi|Abu Dhabi|24.4539|54.3773",
        "locality|Dubai|Dubai|25.2048|55.2708",
        "locality|Al Ain|Al Ain|24.2075|55.7447",
        "pharmacy|Corniche Pharmacy|10 Corniche Road, Abu Dhabi|24.4672|54.3525",
        "pharmacy|Khalidiya Pharmacy|21 Khalidiya Street, Abu Dhabi|24.4700|54.3461",
        "pharmacy|Marina Pharmacy|2 Marina Walk, Dubai|25.0800|55.1400",
        "pharmacy|Boulevard Pharmacy|1 Boulevard Road, Dubai|25.1972|55.2744",
        "pharmacy|Deira Care Pharmacy|55 Deira Road, Dubai|25.2700|55.3100",
        "pharmacy|Oasis Pharmacy|80 Palm Street, Al Ain|24.2200|55.7600"};
}
