/*
 * Builds a settings list whose row layout and binding are chosen per item from
 * StructEditItem.getType(). Types 9, 10 and 14 reuse convertView through a holder kept in the view
 * tag and return early. The other matched types inflate a fresh layout on every call. Switch rows
 * (types 2 and 14) first write each toggle into the item's enable flag, then report index 0, the
 * position and "T" or "F" if a CallBackListener is set. setContentEditMode and updateCheckStatus
 * only change state that later getView calls read.
 */
package com.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priteto.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructEditItem;
import com.view.SlipButton;

import java.util.List;

public class MaSimpleEditAdapter extends BaseAdapter {
    private LayoutInflater m_inflater;
    private List<StructEditItem> m_list = null;
    private CallBackListener m_callBackListener;
    private Context m_context;
    /**
     * When false, rows of type 1, 3 and 6 hide their trailing arrow. The flag is read in getView,
     * so the change shows only after the list rebinds.
     */
    private boolean m_isEditMode = true;

    public MaSimpleEditAdapter(Context context, List<StructEditItem> list) {
        this.m_context = context;
        this.m_inflater = LayoutInflater.from(m_context);
        this.m_list = list;
        m_isEditMode = true;
    }

    public void setContentEditMode(boolean flag) {
        this.m_isEditMode = flag;
    }

    @Override
    public int getCount() {
        // Assumes the list passed to the constructor is non-null.
        return m_list.size();
    }

    @Override
    public StructEditItem getItem(int position) {
        // Returns the item itself; the position must lie within the list.
        return m_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.m_callBackListener = callBackListener;
    }

    /**
     * Changes only the model's enable flag, and only for switch types; the switch shows it on the
     * next bind.
     */
    public void updateCheckStatus(int position, boolean isCheck) {
        // only the switch row types carry a checkable state
        if (m_list.get(position).getType() == 2 || m_list.get(position).getType() == 14) {
            m_list.get(position).setEnable(isCheck);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tvContent;
        View rowView = convertView;
        ViewCache viewCache;
        ImageView iVNextImage = null;
        // Types 1, 3 and 6 share one text row. A new view is inflated each time, so nothing set on
        // an earlier row carries over.
        if (m_list.get(position).getType() == 1 || m_list.get(position).getType() == 3
                || m_list.get(position).getType() == 6) {

            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(m_list.get(position).getTitle());
            tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            tvContent.setText(m_list.get(position).getContent());
            // Only when the item's input type holds the password variation bits is the content
            // switched to a text-class password type, which masks it. Otherwise the layout's own
            // input type stands.
            if ((m_list.get(position).getTextInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                tvContent.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
            }
            iVNextImage = (ImageView) convertView.findViewById(R.id.iv_next);
            // Hiding alone is enough, because the freshly inflated row starts with the layout's
            // own visibility for the arrow.
            if (!m_isEditMode) {
                iVNextImage.setVisibility(View.INVISIBLE);
            }

        } else if (m_list.get(position).getType() == 9) {
            // Reuses convertView when given, taking its ViewCache from the tag, and returns at
            // once so the shared return at the end is skipped.
            rowView = convertView;
            if (rowView == null) {
                rowView = m_inflater.inflate(R.layout.item_type_list, null);
                viewCache = new ViewCache(rowView);
                rowView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) rowView.getTag();
            }

            TextView tvTitle = viewCache.getTitleView();
            tvTitle.setText(m_list.get(position).getTitle());
            tvContent = viewCache.getContentView();
            tvContent.setText(m_list.get(position).getContent());
            return rowView;

        } else if (m_list.get(position).getType() == 2) {
            // Type 2 is an enable switch; its checked state comes from the item's enable flag.
            convertView = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_item_title);
            tv.setText(m_list.get(position).getTitle());

            SlipButton slipBtn = (SlipButton) convertView.findViewById(R.id.sbtn_zone_bypass);

            slipBtn.setCheck(m_list.get(position).isEnable());
            slipBtn.setTag(position);
            // The item's flag is written before the listener is called, so the model follows the
            // switch even when no listener is set. The position comes from the tag set on this
            // bind, not from the captured variable.
            slipBtn.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    int pos = (int) v.getTag();
                    if (checkState) {
                        m_list.get(pos).setEnable(true);
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(0, pos, "T");
                        }
                    } else {
                        m_list.get(pos).setEnable(false);
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(0, pos, "F");
                        }
                    }
                }
            });
        } else if (m_list.get(position).getType() == 4) {
            // 空白修饰分隔
            convertView = m_inflater.inflate(R.layout.item_ma_empty, null);
        } else if (m_list.get(position).getType() == 8) {
            convertView = m_inflater.inflate(R.layout.item_ma_selector, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(m_list.get(position).getTitle());
            ImageView ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
            // Only a selected item shows the mark; INVISIBLE keeps its space in the layout.
            if (m_list.get(position).isSelected()) {
                ivSelected.setVisibility(View.VISIBLE);
            } else {
                ivSelected.setVisibility(View.INVISIBLE);
            }
        } else if (m_list.get(position).getType() == 7) {
            convertView = m_inflater.inflate(R.layout.item_ma_simple_title, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(m_list.get(position).getTitle());
        } else if (m_list.get(position).getType() == 13) {
            convertView = m_inflater.inflate(R.layout.item_ma_simple_title, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(m_list.get(position).getTitle());
            // Same layout as type 7, but with the arrow hidden.
            convertView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
        } else if (m_list.get(position).getType() == 15) {
            // Type 15 binds title and content into its own layout.
            convertView = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(m_list.get(position).getTitle());
            TextView tvContent2 = (TextView) convertView.findViewById(R.id.tv_content);
            tvContent2.setText(m_list.get(position).getContent());
        } else if (m_list.get(position).getType() == 10) {
            rowView = convertView;
            if (rowView == null) {
                rowView = m_inflater.inflate(R.layout.item_type_list, null);
                // The arrow is hidden only when the row is first inflated; a reused row keeps
                // whatever arrow visibility it already has.
                rowView.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);
                viewCache = new ViewCache(rowView);
                rowView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) rowView.getTag();
            }
            TextView tvTitle = viewCache.getTitleView();
            tvTitle.setText(m_list.get(position).getTitle());
            TextView tvContent2 = viewCache.getContentView();
            tvContent2.setText(m_list.get(position).getContent());
            return rowView;
        } else if (m_list.get(position).getType() == 11) {
            convertView = m_inflater.inflate(R.layout.item_ma_simple_edit_number, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(m_list.get(position).getTitle());
            TextView tvContent2 = (TextView) convertView.findViewById(R.id.tv_content);
            // The item's input type is applied to the content before the text. Types 1, 3 and 6
            // only take over the password case.
            tvContent2.setInputType(m_list.get(position).getTextInputType());
            tvContent2.setText(m_list.get(position).getContent());
        } else if (m_list.get(position).getType() == 12) {
            convertView = m_inflater.inflate(R.layout.item_ma_simple_status_icon, null);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(m_list.get(position).getTitle());
            TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);

            // Status drives the icon image and whether the text label is shown.
            int status = m_list.get(position).getStatus();
            ImageView ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
            // 0 off, 1 on, 2 unknown, 3 unregistered
            switch (status) {
                case 0:
                    ivStatus.setImageResource(R.drawable.device_colorlight_off);
                    tvStatus.setVisibility(View.GONE);
                    break;
                case 1:
                    ivStatus.setImageResource(R.drawable.device_colorlight_on);
                    tvStatus.setVisibility(View.GONE);
                    break;
                case 2:
                    ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
                    tvStatus.setVisibility(View.GONE);
                    break;
                // Status 3 swaps the icon for the unregistered text. Statuses 0 to 2 pick an icon
                // and hide the text, and any other value leaves both views as inflated.
                case 3:
                    ivStatus.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(m_context.getString(R.string.all_unregister));
                default:
                    break;
            }
        } else if (m_list.get(position).getType() == 14) {
            rowView = convertView;
            // Type 14 pairs a status icon with a switch, keeping both in a SwitchViewCache on the
            // reused row.
            SwitchViewCache switchViewCache;
            if (rowView == null) {
                rowView = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
                switchViewCache = new SwitchViewCache(rowView);
                rowView.setTag(switchViewCache);
            } else {
                switchViewCache = (SwitchViewCache) rowView.getTag();
            }

            TextView tvTitle = switchViewCache.getTitleView();
            tvTitle.setText(m_list.get(position).getTitle());

            int status2 = m_list.get(position).getStatus();
            ImageView ivStatus = switchViewCache.getStatusView();
            switch (status2) {
                case 0:
                    ivStatus.setImageResource(R.drawable.device_colorlight_off);
                    break;
                case 1:
                    ivStatus.setImageResource(R.drawable.device_colorlight_on);
                    break;
                case 2:
                    ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
                    break;
                // Here status 3 shows the off icon and the icon stays visible. Any other value
                // leaves the image from the layout or from the row's previous bind.
                case 3:
                    ivStatus.setImageResource(R.drawable.device_colorlight_off);
                default:
                    break;
            }

            SlipButton slipBtn = switchViewCache.getButtonView();

            slipBtn.setCheck(m_list.get(position).isEnable());
            slipBtn.setTag(position);
            // Same toggle handling as type 2. It is replaced on every bind, so a reused switch
            // reports the position it now shows.
            slipBtn.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void OnChanged(View v, boolean checkState) {
                    int pos = (int) v.getTag();
                    if (checkState) {
                        m_list.get(pos).setEnable(true);
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(0, pos, "T");
                        }
                    } else {
                        m_list.get(pos).setEnable(false);
                        if (m_callBackListener != null) {
                            m_callBackListener.onVideoCallBack(0, pos, "F");
                        }
                    }
                }
            });
            return rowView;
        } else if (m_list.get(position).getType() == 16) {
            // Type 16 numbers rows from 1 (position 0 shows "1") and shows a title and content
            // pair plus a sub pair from getTitleSub and getContentSub.
            convertView = m_inflater.inflate(R.layout.item_ma_pair_text, null);
            TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tvContent2 = (TextView) convertView.findViewById(R.id.tv_content);
            TextView tvTitleDownload = (TextView) convertView.findViewById(R.id.tv_title_download);
            TextView tvContentDownload = (TextView) convertView.findViewById(R.id.tv_content_sub);
            tvNum.setText(String.valueOf(position + 1));
            tvTitle.setText(m_list.get(position).getTitle());
            tvContent2.setText(m_list.get(position).getContent());
            tvTitleDownload.setText(m_list.get(position).getTitleSub());
            tvContentDownload.setText(m_list.get(position).getContentSub());
        }

        // Types with no branch above return convertView as the list passed it.
        return convertView;
    }

    /**
     * Holder for item_type_list rows: getTitleView keeps tv_title in nameView, and getContentView
     * keeps tv_content in idView, each found once per row view.
     */
    public class ViewCache {
        private View baseView;
        private TextView idView;
        private TextView nameView;

        public ViewCache(View baseView) {
            this.baseView = baseView;
        }

        public TextView getTitleView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.tv_title);
            }
            return nameView;
        }

        public TextView getContentView() {
            if (idView == null) {
                idView = (TextView) baseView.findViewById(R.id.tv_content);
            }
            return idView;
        }

    }

    /**
     * Holder for switch rows that looks up tv_name, iv_status and sbtn_switch once per row view
     * and keeps them for later binds.
     */
    public class SwitchViewCache {
        private View baseView;
        private SlipButton buttonView;
        private TextView nameView;
        private ImageView statusView;

        public SwitchViewCache(View baseView) {
            this.baseView = baseView;
        }

        public TextView getTitleView() {
            if (nameView == null) {
                nameView = (TextView) baseView.findViewById(R.id.tv_name);
            }
            return nameView;
        }

        public ImageView getStatusView() {
            if (statusView == null) {
                statusView = (ImageView) baseView.findViewById(R.id.iv_status);
            }
            return statusView;
        }

        public SlipButton getButtonView() {
            if (buttonView == null) {
                buttonView = (SlipButton) baseView.findViewById(R.id.sbtn_switch);
            }
            return buttonView;
        }

    }

}
