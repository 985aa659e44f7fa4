package stubserver.mediktor;

/**
 * The data of the symptom-checker stand-in (see MediktorServer): languages and a few interface
 * texts, specialties, the section that groups them (the id the specialists' list asks for),
 * products, specialists, the symptoms it recognises (with the words that name them), and the
 * conditions it can conclude, each with how often it is found (prior) and how likely each symptom is
 * present with it. Invented for this stand-in; not medical advice.
 */
final class MediktorData {

	private MediktorData() {
	}

	static final String JSON = """
	{
	  "languages": [
	    {"languageCode": "en_EN", "name": "English"},
	    {"languageCode": "ar_AR", "name": "العربية"}
	  ],
	  "texts": {
	    "en_EN": {"si": "Yes", "no": "No", "quiza_si": "Probably yes", "quiza_no": "Probably not", "no_lo_se": "I don't know",
	              "titulo_motivo_consulta": "What brings you here?", "tmk250": "Results", "recent_consultations": "Recent consultations",
	              "error_web_services": "The service is not available now", "no_symptoms": "No symptom was recognised. Try other words."},
	    "ar_AR": {"si": "نعم", "no": "لا", "quiza_si": "ربما نعم", "quiza_no": "ربما لا", "no_lo_se": "لا أعرف",
	              "titulo_motivo_consulta": "ما سبب زيارتك؟", "tmk250": "النتائج", "recent_consultations": "الاستشارات الأخيرة",
	              "error_web_services": "الخدمة غير متوفرة الآن", "no_symptoms": "لم يتم التعرف على أي عرض."}
	  },
	  "specialties": [
	    {"specialtyId": "gp", "name": "General practice", "tintColor": "#2E7D9A",
	     "descriptionExtended": "Family doctors for everyday illness, check-ups and referrals to the other specialties."},
	    {"specialtyId": "ent", "name": "Ear, nose and throat", "tintColor": "#3B8E6B",
	     "descriptionExtended": "Sore throats, ear pain, blocked or runny noses and sinus trouble."},
	    {"specialtyId": "gastro", "name": "Gastroenterology", "tintColor": "#B5762A",
	     "descriptionExtended": "The stomach, bowel and liver: belly pain, nausea, vomiting and diarrhoea."},
	    {"specialtyId": "neuro", "name": "Neurology", "tintColor": "#6A4FA3",
	     "descriptionExtended": "The brain and nerves: headaches, migraine, dizziness and numbness."},
	    {"specialtyId": "pulmo", "name": "Pulmonology", "tintColor": "#A33F4F",
	     "descriptionExtended": "The lungs and breathing: lasting cough, shortness of breath and chest infections."}
	  ],
	  "sections": [
	    {"specialtyId": "41bc14f9-356d-4782-bc81-f19955658fdd", "name": "Specialists", "tintColor": "#2E7D9A",
	     "descriptionExtended": "The doctors of every specialty who answer by chat or video.",
	     "specialties": ["gp", "ent", "gastro", "neuro", "pulmo"]}
	  ],
	  "products": [
	    {"productId": "1", "name": "Chat consultation", "description": "Write to a specialist", "priceList": [], "imageIcon": null},
	    {"productId": "5", "name": "Video consultation", "description": "See a specialist by video", "priceList": [], "imageIcon": null}
	  ],
	  "specialists": [
	    {"externUserId": "doc-1", "username": "dr.haddad", "name": "Dr. Rana", "surname": "Haddad", "partner": true, "specialties": ["gp"]},
	    {"externUserId": "doc-2", "username": "dr.saleh", "name": "Dr. Omar", "surname": "Saleh", "partner": true, "specialties": ["ent", "pulmo"]},
	    {"externUserId": "doc-3", "username": "dr.nasser", "name": "Dr. Lina", "surname": "Nasser", "partner": true, "specialties": ["gastro", "neuro"]}
	  ],
	  "symptoms": [
	    {"statementId": "fever", "description": "Fever", "words": ["fever", "temperature", "hot", "حمى"]},
	    {"statementId": "cough", "description": "Cough", "words": ["cough", "coughing", "سعال"]},
	    {"statementId": "sore_throat", "description": "Sore throat", "words": ["sore throat", "throat"]},
	    {"statementId": "runny_nose", "description": "Runny nose", "words": ["runny nose", "nose", "sneezing"]},
	    {"statementId": "headache", "description": "Headache", "words": ["headache", "head", "صداع"]},
	    {"statementId": "muscle_pain", "description": "Muscle aches", "words": ["muscle", "aches", "body pain"]},
	    {"statementId": "fatigue", "description": "Tiredness", "words": ["tired", "tiredness", "fatigue", "weak"]},
	    {"statementId": "nausea", "description": "Nausea", "words": ["nausea", "sick to my stomach"]},
	    {"statementId": "vomiting", "description": "Vomiting", "words": ["vomit", "vomiting", "throwing up"]},
	    {"statementId": "diarrhea", "description": "Diarrhoea", "words": ["diarrhea", "diarrhoea", "loose stools"]},
	    {"statementId": "belly_pain", "description": "Belly pain", "words": ["belly", "stomach ache", "abdominal", "tummy"]},
	    {"statementId": "light_sensitivity", "description": "Light hurts the eyes", "words": ["light", "bright"]},
	    {"statementId": "short_breath", "description": "Shortness of breath", "words": ["breath", "breathless", "breathing"]},
	    {"statementId": "chest_pain", "description": "Chest pain", "words": ["chest"]}
	  ],
	  "conclusions": [
	    {"conclusionId": "cold", "description": "Common cold", "prior": 0.30, "urgency": 0, "specialties": ["General practice"],
	     "descriptionExtended": "<style>p{margin:0}</style><p>A viral infection of the nose and throat. It passes by itself in a week to ten days.</p>",
	     "recommendation": "Rest, drink fluids; see a doctor if it lasts more than ten days.",
	     "symptoms": {"runny_nose": 0.9, "sore_throat": 0.6, "cough": 0.6, "headache": 0.3, "fever": 0.2, "fatigue": 0.4}},
	    {"conclusionId": "flu", "description": "Influenza", "prior": 0.15, "urgency": 1, "specialties": ["General practice"],
	     "descriptionExtended": "<style>p{margin:0}</style><p>A viral infection that comes on suddenly with fever, aches and tiredness, and lasts one to two weeks.</p>",
	     "recommendation": "Rest and fluids; see a doctor within two days, sooner if breathing gets hard.",
	     "symptoms": {"fever": 0.9, "muscle_pain": 0.8, "fatigue": 0.85, "headache": 0.7, "cough": 0.7, "sore_throat": 0.4, "runny_nose": 0.3}},
	    {"conclusionId": "pharyngitis", "description": "Sore throat infection", "prior": 0.12, "urgency": 1, "specialties": ["Ear, nose and throat"],
	     "descriptionExtended": "<style>p{margin:0}</style><p>An infection of the throat, by a virus or by bacteria, that makes swallowing painful.</p>",
	     "recommendation": "See a doctor within two days.",
	     "symptoms": {"sore_throat": 0.95, "fever": 0.6, "headache": 0.3, "cough": 0.2}},
	    {"conclusionId": "gastroenteritis", "description": "Gastroenteritis", "prior": 0.15, "urgency": 1, "specialties": ["Gastroenterology"],
	     "descriptionExtended": "<style>p{margin:0}</style><p>An infection of the stomach and bowel that brings diarrhoea and vomiting for a few days.</p>",
	     "recommendation": "Drink small amounts often; see a doctor if you cannot keep fluids down.",
	     "symptoms": {"diarrhea": 0.9, "nausea": 0.8, "vomiting": 0.7, "belly_pain": 0.7, "fever": 0.4, "fatigue": 0.5}},
	    {"conclusionId": "migraine", "description": "Migraine", "prior": 0.12, "urgency": 0, "specialties": ["Neurology"],
	     "descriptionExtended": "<style>p{margin:0}</style><p>Attacks of throbbing headache, often on one side, with nausea and sensitivity to light.</p>",
	     "recommendation": "Rest in a dark, quiet room; see a doctor if the headaches come often.",
	     "symptoms": {"headache": 0.95, "light_sensitivity": 0.8, "nausea": 0.6, "vomiting": 0.3, "fatigue": 0.3}},
	    {"conclusionId": "pneumonia", "description": "Pneumonia", "prior": 0.04, "urgency": 2, "specialties": ["Pulmonology"],
	     "descriptionExtended": "<style>p{margin:0}</style><p>An infection of the lungs that fills the air sacs with fluid and makes breathing hard.</p>",
	     "recommendation": "See a doctor today.",
	     "symptoms": {"cough": 0.9, "fever": 0.85, "short_breath": 0.8, "chest_pain": 0.6, "fatigue": 0.7, "muscle_pain": 0.3}}
	  ]
	}
	""";
}
