'use strict';
// Stand-in for the app's backend server: reference data it starts with
// (countries, states, mobile carriers with their call-forward USSD codes, credit products).

// country_code values follow the app's own country table ("091" India, "001" USA, "gbr" UK).
const countries = [
  { country_code: '091', country_name: 'India', isd_code: '91', idd: '00', natl_prefix: '0', sim_country_iso: 'in',
    phone_num_len: 10, min_phone_num_len: 10, max_phone_num_len: 10, currency: 'INR', trans: true, billing: true },
  { country_code: '001', country_name: 'United States', isd_code: '1', idd: '011', natl_prefix: '1', sim_country_iso: 'us',
    phone_num_len: 10, min_phone_num_len: 10, max_phone_num_len: 10, currency: 'USD', trans: true, billing: true },
  { country_code: 'gbr', country_name: 'United Kingdom', isd_code: '44', idd: '00', natl_prefix: '0', sim_country_iso: 'gb',
    phone_num_len: 10, min_phone_num_len: 9, max_phone_num_len: 10, currency: 'GBP', trans: true, billing: true },
];

const states = {
  '091': ['Delhi', 'Karnataka', 'Maharashtra', 'Tamil Nadu'],
  '001': ['California', 'New York', 'Texas', 'Washington'],
  gbr: ['England', 'Northern Ireland', 'Scotland', 'Wales'],
};

// Call-forward codes in the common GSM form; <vn> is the carrier's voicemail node number.
function ussd(vn, hlr, extra) {
  return Object.assign({
    acti_all: `**21*${vn}#`, acti_busy: `**67*${vn}#`, acti_noreply: `**61*${vn}#`, acti_off: `**62*${vn}#`,
    deacti_all: '##21#', deacti_busy: '##67#', deacti_noreply: '##61#', deacti_off: '##62#',
    chk_all: '*#21#', chk_busy: '*#67#', chk_noreply: '*#61#', chk_off: '*#62#',
    is_hlr_callfwd_enabled: hlr, vsms_enabled: true, mc_enabled: true, add_acti_info: '',
  }, extra || {});
}

// One entry per carrier; vsms_node_id identifies the voicemail node the number forwards to.
const carriers = [
  { country_code: '091', network_id: 'airtel', network_name: 'Airtel', carrier_name: 'Bharti Airtel', vsms_node_id: 1,
    mccmnc_list: '40410,40445,40490', voicemail_number: '+919000000001', chk_ph: '*121*9#', hlr: true, color: '#E40000' },
  { country_code: '091', network_id: 'jio', network_name: 'Jio', carrier_name: 'Reliance Jio', vsms_node_id: 2,
    mccmnc_list: '405857,405861,405874', voicemail_number: '+919000000002', chk_ph: '*1#', hlr: false, color: '#0F3CC9' },
  { country_code: '001', network_id: 'tmobile', network_name: 'T-Mobile', carrier_name: 'T-Mobile USA', vsms_node_id: 3,
    mccmnc_list: '310260,310160', voicemail_number: '+12025550101', chk_ph: '#686#', hlr: false, color: '#E20074' },
  { country_code: '001', network_id: 'att', network_name: 'AT&T', carrier_name: 'AT&T Mobility', vsms_node_id: 4,
    mccmnc_list: '310410,310280', voicemail_number: '+12025550102', chk_ph: '*#06#', hlr: false, color: '#00A8E0' },
  { country_code: 'gbr', network_id: 'vodafone_uk', network_name: 'Vodafone', carrier_name: 'Vodafone UK', vsms_node_id: 5,
    mccmnc_list: '23415', voicemail_number: '+447700900001', chk_ph: '*#100#', hlr: false, color: '#E60000' },
  { country_code: 'gbr', network_id: 'ee', network_name: 'EE', carrier_name: 'EE Limited', vsms_node_id: 6,
    mccmnc_list: '23430,23433', voicemail_number: '+447700900002', chk_ph: '*#100#', hlr: false, color: '#007B85' },
  { country_code: '091', network_id: 'vi', network_name: 'Vi', carrier_name: 'Vodafone Idea', vsms_node_id: 7,
    mccmnc_list: '40420,40411', voicemail_number: '+919000000003', chk_ph: '*199#', hlr: true, color: '#EE2737', voip: true },
  // the partner carrier whose branding the app shows on its launcher icon
  { country_code: 'zwe', network_id: '01', network_name: 'Econet', carrier_name: 'Econet Wireless', vsms_node_id: 50,
    mccmnc_list: '64804', voicemail_number: '+263770000001', chk_ph: '*#100#', hlr: false, color: '#1C3381' },
].map((c, i) => Object.assign(c, { display_order: i + 1, ussd: ussd(c.voicemail_number, c.hlr, c.voip ? { voip_enabled: true } : null) }));

const carriersTrno = 3; // bumped when this table changes, so clients refresh their cached list

// Credit packs offered per country (credits pay for voice-to-text and SMS delivery).
const products = [
  { product_id: 1, product_name: 'Credits 50', product_desc: '50 credits', credits: 50, prices: { '091': 49, '001': 0.99, gbr: 0.99 } },
  { product_id: 2, product_name: 'Credits 200', product_desc: '200 credits', credits: 200, prices: { '091': 149, '001': 2.99, gbr: 2.49 } },
];

module.exports = { countries, states, carriers, carriersTrno, products };
